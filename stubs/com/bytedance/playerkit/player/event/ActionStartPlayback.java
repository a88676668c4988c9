// Stand-in for the VolcEngine player kit's event ActionStartPlayback (com.bytedance.playerkit.player.event.ActionStartPlayback).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStartPlayback extends Event {
    public ActionStartPlayback() {
        super(PlayerEvents.Playback.START_PLAYBACK);
    }
}
