// Stand-in for the VolcEngine player kit's event ActionPrepare (com.bytedance.playerkit.player.event.ActionPrepare).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionPrepare extends Event {
    public ActionPrepare() {
        super(PlayerEvents.Action.PREPARE);
    }
}
