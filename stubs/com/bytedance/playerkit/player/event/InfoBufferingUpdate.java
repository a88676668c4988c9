// Stand-in for the VolcEngine player kit's event InfoBufferingUpdate (com.bytedance.playerkit.player.event.InfoBufferingUpdate).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingUpdate extends Event {
    public InfoBufferingUpdate() {
        super(PlayerEvents.Info.BUFFERING_UPDATE);
    }
}
