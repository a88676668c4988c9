// Stand-in for the VolcEngine player kit's event StateUnbindPlayer (com.bytedance.playerkit.player.event.StateUnbindPlayer).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateUnbindPlayer extends Event {
    public StateUnbindPlayer() {
        super(PlayerEvents.Playback.UNBIND_PLAYER);
    }
}
