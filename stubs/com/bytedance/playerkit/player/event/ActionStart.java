// Stand-in for the VolcEngine player kit's event ActionStart (com.bytedance.playerkit.player.event.ActionStart).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStart extends Event {
    public ActionStart() {
        super(PlayerEvents.Action.START);
    }
}
