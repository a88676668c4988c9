// Stand-in for the VolcEngine player kit's event InfoVideoRenderingStart (com.bytedance.playerkit.player.event.InfoVideoRenderingStart).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoVideoRenderingStart extends Event {
    public InfoVideoRenderingStart() {
        super(PlayerEvents.Info.VIDEO_RENDERING_START);
    }
}
