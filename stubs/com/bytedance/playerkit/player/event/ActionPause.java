// Stand-in for the VolcEngine player kit's event ActionPause (com.bytedance.playerkit.player.event.ActionPause).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionPause extends Event {
    public ActionPause() {
        super(PlayerEvents.Action.PAUSE);
    }
}
