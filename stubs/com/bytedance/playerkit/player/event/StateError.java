// Stand-in for the VolcEngine player kit's error event (com.bytedance.playerkit.player.event.StateError).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.utils.event.Event;

public class StateError extends Event {
    public final PlayerException e;

    public StateError(PlayerException e) {
        super(PlayerEvents.State.ERROR);
        this.e = e;
    }
}
