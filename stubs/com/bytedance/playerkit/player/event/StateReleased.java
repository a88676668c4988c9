// Stand-in for the VolcEngine player kit's event StateReleased (com.bytedance.playerkit.player.event.StateReleased).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateReleased extends Event {
    public StateReleased() {
        super(PlayerEvents.State.RELEASED);
    }
}
