// Stand-in for the VolcEngine player kit's event StateIdle (com.bytedance.playerkit.player.event.StateIdle).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateIdle extends Event {
    public StateIdle() {
        super(PlayerEvents.State.IDLE);
    }
}
