// Stand-in for the VolcEngine player kit's event StateStarted (com.bytedance.playerkit.player.event.StateStarted).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateStarted extends Event {
    public StateStarted() {
        super(PlayerEvents.State.STARTED);
    }
}
