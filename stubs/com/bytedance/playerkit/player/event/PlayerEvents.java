// Stand-in for the VolcEngine player kit's event codes (com.bytedance.playerkit.player.event / PlayerEvent, PlaybackEvent).
package com.bytedance.playerkit.player.event;

public final class PlayerEvents {
    private PlayerEvents() {}

    public static final class Action {
        public static final int PREPARE = 1001;
        public static final int START = 1002;
        public static final int PAUSE = 1003;
        public static final int SEEK_TO = 1004;
        public static final int STOP = 1005;
        public static final int RELEASE = 1006;
        public static final int SET_SPEED = 1007;
    }

    public static final class State {
        public static final int IDLE = 2001;
        public static final int PREPARING = 2002;
        public static final int PREPARED = 2003;
        public static final int STARTED = 2004;
        public static final int PAUSED = 2005;
        public static final int STOPPED = 2006;
        public static final int RELEASED = 2007;
        public static final int COMPLETED = 2008;
        public static final int ERROR = 2009;
    }

    public static final class Info {
        public static final int VIDEO_RENDERING_START = 3004;
        public static final int SEEK_COMPLETE = 3006;
        public static final int BUFFERING_UPDATE = 3009;
        public static final int PROGRESS_UPDATE = 3012;
    }

    public static final class Playback {
        public static final int START_PLAYBACK = 10002;
        public static final int STOP_PLAYBACK = 10003;
        public static final int BIND_PLAYER = 20001;
        public static final int UNBIND_PLAYER = 20002;
    }
}
