// Stand-in for the VolcEngine player kit's event ActionSetSpeed (com.bytedance.playerkit.player.event.ActionSetSpeed).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSetSpeed extends Event {
    public ActionSetSpeed() {
        super(PlayerEvents.Action.SET_SPEED);
    }
}
