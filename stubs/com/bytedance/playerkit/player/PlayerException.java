// Stand-in for the VolcEngine player kit's player error (com.bytedance.playerkit.player.PlayerException).
package com.bytedance.playerkit.player;

public class PlayerException extends Exception {
    public final int code;

    public PlayerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
