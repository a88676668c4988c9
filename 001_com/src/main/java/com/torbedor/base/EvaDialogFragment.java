/*
 * A DialogFragment that makes its tracking handle over its own view once that view exists, and
 * gives an empty page name and type for ITrackPage. Until onViewCreated has run, mViewTrack is
 * null. Subclasses can override createViewTrack to change the handle, and the two page getters to
 * name their page.
 */
package com.torbedor.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torbedor.app.track.ITrackPage;
import com.torbedor.app.track.IViewTrack;
import com.torbedor.app.track.ViewTrack;

import kotlin.Unit;

/** Base of the app's dialog fragments: holds the dialog's tracking handle, made over its view; a dialog names its page. */
public class EvaDialogFragment extends DialogFragment implements ITrackPage {
    protected IViewTrack mViewTrack;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made again each time a view is created, so it always wraps the current view.
        mViewTrack = createViewTrack(view);
    }

    public IViewTrack createViewTrack(View view) {
        return new ViewTrack(view, (event, params, v) -> Unit.INSTANCE);
    }

    public IViewTrack getMViewTrack() {
        return mViewTrack;
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getPageType() {
        return "";
    }
}
