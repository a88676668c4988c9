// Stand-in for the VolcEngine player kit's event ActionSeekTo (com.bytedance.playerkit.player.event.ActionSeekTo).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSeekTo extends Event {
    public ActionSeekTo() {
        super(PlayerEvents.Action.SEEK_TO);
    }
}
