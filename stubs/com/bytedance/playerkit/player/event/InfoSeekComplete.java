// Stand-in for the VolcEngine player kit's event InfoSeekComplete (com.bytedance.playerkit.player.event.InfoSeekComplete).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSeekComplete extends Event {
    public InfoSeekComplete() {
        super(PlayerEvents.Info.SEEK_COMPLETE);
    }
}
