// Stand-in for the VolcEngine player kit's event StatePrepared (com.bytedance.playerkit.player.event.StatePrepared).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePrepared extends Event {
    public StatePrepared() {
        super(PlayerEvents.State.PREPARED);
    }
}
