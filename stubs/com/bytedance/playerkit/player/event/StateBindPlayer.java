// Stand-in for the VolcEngine player kit's event StateBindPlayer (com.bytedance.playerkit.player.event.StateBindPlayer).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateBindPlayer extends Event {
    public StateBindPlayer() {
        super(PlayerEvents.Playback.BIND_PLAYER);
    }
}
