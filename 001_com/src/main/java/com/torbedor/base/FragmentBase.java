package com.torbedor.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torbedor.app.track.IViewTrack;
import com.torbedor.app.track.ViewTrack;

import kotlin.Unit;

/** Base of the app's fragments: holds the page's tracking handle, made over its view, and names the page. */
public class FragmentBase extends Fragment {
    protected IViewTrack mViewTrack;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewTrack = createViewTrack(view);
    }

    public IViewTrack createViewTrack(View view) {
        return new ViewTrack(view, (event, params, v) -> Unit.INSTANCE);
    }

    public IViewTrack getMViewTrack() {
        return mViewTrack;
    }

    /** The page's name for tracking; a page that is tracked names itself. */
    public String getPageName() {
        return "";
    }

    /** The page's type for tracking. */
    public String getPageType() {
        return "";
    }
}
