// Stand-in for the VolcEngine player kit's event StateStopped (com.bytedance.playerkit.player.event.StateStopped).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateStopped extends Event {
    public StateStopped() {
        super(PlayerEvents.State.STOPPED);
    }
}
