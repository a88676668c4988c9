package com.torbedor.app.contentstore.view.contentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.app.contentstore.model.local.LocalChannelItemModel;
import com.torbedor.app.contentstore.view.block.EventBlockManager;
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A content store: a row of channel tabs over a pager with one page per channel. The channels
 * come from an {@link IChannelDataSource}, each page's sections from an {@link ISectionDataSource};
 * the event block set up the manager whose blocks handle card exposure and taps, and the UI style
 * draws the tabs.
 */
public class ContentStoreTabView extends FrameLayout {
    private final LinearLayout view;
    private final CommonNavigator tab;
    private final ViewPager2 viewPager2;
    private Function1<? super EventBlockManager, Unit> eventBlock;
    private IContentUIStyle uiStyle;
    private ContentStorePagerAdapter adapter;

    public ContentStoreTabView(@NonNull Context context) {
        this(context, null);
    }

    public ContentStoreTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        tab = new CommonNavigator(context);
        view.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density)));
        viewPager2 = new ViewPager2(context);
        view.addView(viewPager2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tab.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tab.onPageSelected(position);
            }
        });
    }

    /** The column holding the tabs and the pager. */
    public View getView() {
        return view;
    }

    public View getTab() {
        return tab;
    }

    public ViewPager2 getViewPager2() {
        return viewPager2;
    }

    public Function1<? super EventBlockManager, Unit> getEventBlock() {
        return eventBlock;
    }

    /** Sets up the event block manager of this view (blocks and shared data); runs on binding. */
    public void setEventBlock(Function1<? super EventBlockManager, Unit> eventBlock) {
        this.eventBlock = eventBlock;
    }

    public IContentUIStyle getUIStyle() {
        return uiStyle;
    }

    public void setUIStyle(IContentUIStyle uiStyle) {
        this.uiStyle = uiStyle;
    }

    /** The default event handling: the UI style's own blocks. */
    public void onEvent(EventBlockManager manager) {
        if (uiStyle != null) uiStyle.onEvent(manager);
    }

    /**
     * Shows [channels]' channels as tabs and pages, every time the list changes, while [owner]
     * lives. The pages are views, so the fragment manager and lifecycle are not needed for them.
     */
    public void bindLifecycleOwnerAndDataSource(LifecycleOwner owner, FragmentManager fragmentManager,
            Lifecycle lifecycle, IChannelDataSource channels, ISectionDataSource sections) {
        EventBlockManager manager = new EventBlockManager(LifecycleOwnerKt.getLifecycleScope(owner));
        if (eventBlock != null) eventBlock.invoke(manager);
        adapter = new ContentStorePagerAdapter(manager, sections, LifecycleOwnerKt.getLifecycleScope(owner));
        viewPager2.setAdapter(adapter);
        channels.getChannelListLiveData().observe(owner, list -> showChannels(list));
    }

    private void showChannels(@Nullable List<? extends LocalChannelItemModel> list) {
        List<LocalChannelItemModel> channels = list == null ? new ArrayList<>() : new ArrayList<>(list);
        List<View> titles = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if (uiStyle != null) titles.add(uiStyle.createTabView(getContext(), i, channels.get(i)));
        }
        tab.setTitleViews(titles, index -> {
            if (uiStyle != null) uiStyle.onTabClick(tab.getTitleView(index), index, channels.get(index));
            viewPager2.setCurrentItem(index, true);
            return Unit.INSTANCE;
        });
        adapter.submit(channels);
        if (!channels.isEmpty()) tab.onPageSelected(viewPager2.getCurrentItem());
    }
}
