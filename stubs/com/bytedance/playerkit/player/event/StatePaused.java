// Stand-in for the VolcEngine player kit's event StatePaused (com.bytedance.playerkit.player.event.StatePaused).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePaused extends Event {
    public StatePaused() {
        super(PlayerEvents.State.PAUSED);
    }
}
