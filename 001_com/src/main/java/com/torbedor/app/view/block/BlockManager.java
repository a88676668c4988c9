package com.torbedor.app.view.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Holds a page's or an item's blocks and the data they share: values by key (or by class), each change
 * published to the key's observers. Blocks get their views made in the container, and the manager's
 * lifecycle calls.
 */
public class BlockManager {
    private final Map<String, Object> mData = new HashMap<>();
    private final Map<String, Subject<Object>> mSubjects = new HashMap<>();
    private final List<Block> mBlocks = new ArrayList<>();
    private final Context mContext;
    private final Fragment mFragment;
    private final ViewGroup mContainer;
    private boolean mResumed;

    public BlockManager(Context context, Fragment fragment, ViewGroup container) {
        mContext = context;
        mFragment = fragment;
        mContainer = container;
    }

    public Context getContext() { return mContext; }
    public Fragment getFragment() { return mFragment; }
    public ViewGroup getContainer() { return mContainer; }
    public List<Block> getBlocks() { return Collections.unmodifiableList(mBlocks); }

    /** Adds [block]: its view is made in the container and [Block.onViewCreated] runs. */
    public void addBlock(Block block) {
        if (mBlocks.contains(block)) return;
        mBlocks.add(block);
        block.attach(this);
        View view = block.onCreateView(LayoutInflater.from(mContext), mContainer);
        block.setView(view);
        if (view != null && mContainer != null && view.getParent() == null) mContainer.addView(view);
        block.onViewCreated();
        block.moveTo(mResumed ? androidx.lifecycle.Lifecycle.State.RESUMED : androidx.lifecycle.Lifecycle.State.STARTED);
        if (mResumed) block.onResume();
    }

    public void removeBlock(Block block) {
        if (!mBlocks.remove(block)) return;
        View view = block.getView();
        if (view != null && view.getParent() == mContainer && mContainer != null) mContainer.removeView(view);
        block.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends Block> T getBlock(Class<T> clazz) {
        for (Block b : mBlocks) if (clazz.isInstance(b)) return (T) b;
        return null;
    }

    public void putData(String key, Object value) {
        mData.put(key, value);
        Subject<Object> subject = mSubjects.get(key);
        if (subject != null && value != null) subject.onNext(value);
    }

    /** Puts [value] under its class name. */
    public void putData(Object value) {
        if (value != null) putData(value.getClass().getName(), value);
    }

    public Object getData(String key) {
        return mData.get(key);
    }

    /** The value put under [clazz]'s name, else the first value that is a [clazz]. */
    public <T> T getData(Class<T> clazz) {
        Object value = mData.get(clazz.getName());
        if (clazz.isInstance(value)) return clazz.cast(value);
        for (Object v : mData.values()) if (clazz.isInstance(v)) return clazz.cast(v);
        return null;
    }

    public void removeData(String key) {
        mData.remove(key);
    }

    /** Changes of [key] from now on (primitive classes such as int.class are allowed: values are not filtered). */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> getObservable(String key, Class<T> clazz) {
        Subject<Object> subject = mSubjects.get(key);
        if (subject == null) {
            subject = PublishSubject.create().toSerialized();
            mSubjects.put(key, subject);
        }
        return (Observable<T>) subject;
    }

    public void onResume() {
        mResumed = true;
        for (Block b : new ArrayList<>(mBlocks)) {
            b.moveTo(androidx.lifecycle.Lifecycle.State.RESUMED);
            b.onResume();
        }
    }

    public void onPause() {
        mResumed = false;
        for (Block b : new ArrayList<>(mBlocks)) {
            b.onPause();
            b.moveTo(androidx.lifecycle.Lifecycle.State.STARTED);
        }
    }

    public void onDestroy() {
        mResumed = false;
        for (Block b : new ArrayList<>(mBlocks)) b.onDestroy();
        mBlocks.clear();
        for (Subject<Object> s : mSubjects.values()) s.onComplete();
        mSubjects.clear();
    }
}
