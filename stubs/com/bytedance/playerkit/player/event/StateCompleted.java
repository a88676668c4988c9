// Stand-in for the VolcEngine player kit's event StateCompleted (com.bytedance.playerkit.player.event.StateCompleted).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateCompleted extends Event {
    public StateCompleted() {
        super(PlayerEvents.State.COMPLETED);
    }
}
