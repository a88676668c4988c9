// Stand-in for the VolcEngine player kit's event ActionStopPlayback (com.bytedance.playerkit.player.event.ActionStopPlayback).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStopPlayback extends Event {
    public ActionStopPlayback() {
        super(PlayerEvents.Playback.STOP_PLAYBACK);
    }
}
