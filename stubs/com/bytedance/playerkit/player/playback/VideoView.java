// Stand-in for the VolcEngine player kit's video view (com.bytedance.playerkit.player.playback.VideoView): holds the
// media source to play and the controller bound to it; draws nothing.
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoView extends FrameLayout {
    public static final int DISPLAY_MODE_DEFAULT = 0;
    public static final int DISPLAY_MODE_ASPECT_FIT = 3;
    public static final int DISPLAY_MODE_ASPECT_FILL = 4;

    public interface VideoViewListener {
        default void onVideoViewClick(VideoView videoView) {}
        default void onVideoViewBindController(PlaybackController controller) {}
        default void onVideoViewUnbindController(PlaybackController controller) {}
        default void onVideoViewBindDataSource(MediaSource dataSource) {}
        default void onVideoViewDisplayModeChanged(int fromMode, int toMode) {}
        default void onVideoViewPlaySceneChanged(int fromScene, int toScene) {}
        default void onVideoViewDisplayViewCreated(View displayView) {}
        default void onVideoViewDisplayViewChanged(View fromDisplayView, View toDisplayView) {}
        default void onSurfaceAvailable(Surface surface, int width, int height) {}
        default void onSurfaceUpdated(Surface surface) {}
        default void onSurfaceSizeChanged(Surface surface, int width, int height) {}
        default void onSurfaceDestroy(Surface surface) {}
        default void onWindowFocusChanged(boolean hasWindowFocus) {}
        default void onConfigurationChanged(Configuration newConfig) {}
    }

    private final CopyOnWriteArrayList<VideoViewListener> mListeners = new CopyOnWriteArrayList<>();
    private PlaybackController mController;
    private MediaSource mDataSource;
    private int mDisplayMode = DISPLAY_MODE_DEFAULT;
    private int mPlayScene;
    private int mDisplayViewType;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            for (VideoViewListener l : mListeners) l.onVideoViewClick(this);
        });
    }

    public void addVideoViewListener(VideoViewListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeVideoViewListener(VideoViewListener listener) {
        mListeners.remove(listener);
    }

    /** Called by [PlaybackController.bind]. */
    void bindController(PlaybackController controller) {
        if (mController == controller) return;
        if (mController != null) mController.unbind();
        mController = controller;
        for (VideoViewListener l : mListeners) l.onVideoViewBindController(controller);
    }

    /** Called by [PlaybackController.unbind]. */
    void unbindController(PlaybackController controller) {
        if (mController != controller) return;
        mController = null;
        for (VideoViewListener l : mListeners) l.onVideoViewUnbindController(controller);
    }

    public PlaybackController controller() { return mController; }

    public Player player() {
        return mController == null ? null : mController.player();
    }

    public void bindDataSource(MediaSource source) {
        mDataSource = source;
        for (VideoViewListener l : mListeners) l.onVideoViewBindDataSource(source);
    }

    public void setDataSource(MediaSource source) { mDataSource = source; }
    public MediaSource getDataSource() { return mDataSource; }

    /**
     * Stores the mode and tells listeners of the change but scales nothing, since this stub has no
     * display view to apply it to.
     */
    public void setDisplayMode(int mode) {
        int old = mDisplayMode;
        mDisplayMode = mode;
        if (old != mode) for (VideoViewListener l : mListeners) l.onVideoViewDisplayModeChanged(old, mode);
    }

    public int getDisplayMode() { return mDisplayMode; }

    public void setPlayScene(int scene) {
        int old = mPlayScene;
        mPlayScene = scene;
        if (old != scene) for (VideoViewListener l : mListeners) l.onVideoViewPlaySceneChanged(old, scene);
    }

    public int getPlayScene() { return mPlayScene; }

    /**
     * Only records the type: unlike the kit's view, which creates a TextureView or SurfaceView for
     * it, this stub makes no display view, so the surface and display-view listener callbacks are
     * never called.
     */
    public void selectDisplayView(int displayViewType) { mDisplayViewType = displayViewType; }
    public int getDisplayViewType() { return mDisplayViewType; }

    public void startPlayback() {
        if (mController != null) mController.startPlayback();
    }

    public void pausePlayback() {
        if (mController != null) mController.pausePlayback();
    }

    public void stopPlayback() {
        if (mController != null) mController.stopPlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        for (VideoViewListener l : mListeners) l.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (VideoViewListener l : mListeners) l.onConfigurationChanged(newConfig);
    }
}
