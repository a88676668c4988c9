// Stand-in for the VolcEngine player kit's event StatePreparing (com.bytedance.playerkit.player.event.StatePreparing).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePreparing extends Event {
    public StatePreparing() {
        super(PlayerEvents.State.PREPARING);
    }
}
