package com.torbedor.base;

import com.torbedor.app.track.ITrackPage;

/** Base of the app's page fragments that name their page for tracking. */
public abstract class EvaFragment extends FragmentBase implements ITrackPage {
}
