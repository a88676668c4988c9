// Stand-in for the VolcEngine player kit's engine adapter (com.bytedance.playerkit.player.volcengine.VolcPlayer), holding the video engine.
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.PlayerAdapter;
import com.ss.ttvideoengine.TTVideoEngine;

public class VolcPlayer implements PlayerAdapter {
    private final TTVideoEngine mEngine = new TTVideoEngine();

    public TTVideoEngine getTTVideoEngine() {
        return mEngine;
    }
}
