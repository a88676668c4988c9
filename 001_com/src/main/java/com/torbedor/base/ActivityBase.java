package com.torbedor.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.app.track.IViewTrack;
import com.torbedor.app.track.ViewTrack;

import kotlin.Unit;

/** Base of the app's activities: holds the page's tracking handle. */
public class ActivityBase extends AppCompatActivity {
    protected IViewTrack mViewTrack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewTrack = createViewTrack(getWindow().getDecorView());
    }

    /** The tracking handle of this page, made over [view]. */
    public IViewTrack createViewTrack(View view) {
        return new ViewTrack(view, (event, params, v) -> Unit.INSTANCE);
    }

    public IViewTrack getMViewTrack() {
        return mViewTrack;
    }
}
