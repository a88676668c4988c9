// Stand-in for the VolcEngine player kit's event InfoProgressUpdate (com.bytedance.playerkit.player.event.InfoProgressUpdate).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoProgressUpdate extends Event {
    public InfoProgressUpdate() {
        super(PlayerEvents.Info.PROGRESS_UPDATE);
    }
}
