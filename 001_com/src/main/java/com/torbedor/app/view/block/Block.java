/*
 * Block is a lifecycle-owning piece of UI whose state is driven entirely by BlockManager.
 * BlockManager.addBlock calls attach (CREATED), then onCreateView, setView, onViewCreated and
 * moveTo (STARTED or RESUMED). The manager's onResume and onPause call moveTo and the matching
 * hooks, and its onDestroy or removeBlock ends in onDestroy. The context, fragment and data
 * methods all delegate to the attached manager. Before attach they return null or an empty
 * Observable, and puts are dropped.
 */
package com.torbedor.app.view.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.Observable;

/** A piece of a page or item: makes its own view and talks to the others through its [BlockManager]'s data. */
public class Block implements LifecycleOwner {
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private BlockManager mBlockManager;
    private View mView;

    /**
     * addBlock calls this before onCreateView, so getContext and the data methods already work
     * inside onCreateView.
     */
    void attach(BlockManager manager) {
        mBlockManager = manager;
        mLifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    void setView(View view) { mView = view; }

    /**
     * A destroyed block stays DESTROYED even when the manager later resumes or pauses it.
     */
    void moveTo(Lifecycle.State state) {
        if (mLifecycle.getCurrentState() != Lifecycle.State.DESTROYED) mLifecycle.setCurrentState(state);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() { return mLifecycle; }

    /**
     * Returning null means the manager adds no view and getView stays null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) { return null; }

    public void onViewCreated() {}

    public void onResume() {}

    public void onPause() {}

    /**
     * Overrides must call super, or the lifecycle never reaches DESTROYED and later moveTo calls
     * still change it.
     */
    public void onDestroy() {
        mLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
    }

    public View getView() { return mView; }

    public Context getContext() {
        return mBlockManager == null ? null : mBlockManager.getContext();
    }

    public Fragment getFragment() {
        return mBlockManager == null ? null : mBlockManager.getFragment();
    }

    public BlockManager getMBlockManager() { return mBlockManager; }

    public void putData(String key, Object value) {
        if (mBlockManager != null) mBlockManager.putData(key, value);
    }

    public void putData(Object value) {
        if (mBlockManager != null) mBlockManager.putData(value);
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String key) {
        return mBlockManager == null ? null : (T) mBlockManager.getData(key);
    }

    public <T> T getData(Class<T> clazz) {
        return mBlockManager == null ? null : mBlockManager.getData(clazz);
    }

    /**
     * Before attach, the Observable completes at once. After attach, only non-null values put
     * after subscribing arrive.
     */
    public <T> Observable<T> getObservable(String key, Class<T> clazz) {
        return mBlockManager == null ? Observable.empty() : mBlockManager.getObservable(key, clazz);
    }
}
