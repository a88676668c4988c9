// Stand-in for the VolcEngine player kit's engine adapter (com.bytedance.playerkit.player.adapter.PlayerAdapter): what a Player plays on.
package com.bytedance.playerkit.player;

public interface PlayerAdapter {
}
