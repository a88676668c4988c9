/*
 * A rounded white search bar built in code. A one-line text view fills the spare width, and a
 * fixed search button follows it. setSearchText swaps the shown word. When the old and new words
 * are both non-empty and an out animation is set, the old word plays that animation, the text
 * changes when it ends, and the in animation follows. Animations must be set before a change to
 * affect it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The theater's search bar: a rounded field showing a word (the current hot word, animated in and
 * out as it changes) or a hint, and a search button. A tap on the bar is its click; the button has
 * its own listener.
 */
public class SearchBar extends LinearLayout {
    private final TextView content;
    private final TextView button;
    @Nullable private String searchText;
    @Nullable private Animation contentInAnim;
    @Nullable private Animation contentOutAnim;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 14 dp before the text and 4 dp after the button, e.g. 42 and 12 px at density 3.
        setPadding((int) (14 * density), 0, (int) (4 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The corner radius scales with density: 18 dp is 54 px at density 3.
        background.setCornerRadius(18 * density);
        setBackground(background);

        content = new TextView(context);
        content.setSingleLine(true);
        content.setEllipsize(TextUtils.TruncateAt.END);
        content.setTextSize(14);
        content.setTextColor(Color.DKGRAY);
        content.setHintTextColor(Color.GRAY);
        // Width 0 with weight 1 lets the text take all the width the button leaves, cut off with
        // an ellipsis at the end.
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        button = new TextView(context);
        button.setText("搜索");
        button.setTextSize(14);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The word the bar shows; null or empty when it shows only its hint. */
    @Nullable
    public String getSearchText() {
        return searchText;
    }

    /** Shows [text], animating the old word out and the new one in when it changes. */
    public void setSearchText(@Nullable String text) {
        // The same word, null included, changes nothing and starts no animation.
        if (Objects.equals(text, searchText)) return;
        // Only a change from one word to another animates; going from or to the hint sets the text
        // at once.
        boolean animate = !TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(text);
        // Stored before any animation starts, because onAnimationEnd reads this field. If another
        // change comes during the out animation, the latest word is the one shown.
        searchText = text;
        if (animate && contentOutAnim != null) {
            contentOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs once the out animation ends, so the old word stays visible while it
                    // fades out.
                    content.setText(searchText);
                    if (contentInAnim != null) content.startAnimation(contentInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            content.startAnimation(contentOutAnim);
            return;
        }
        content.setText(text);
        // Reached with animate true only when no out animation is set. The new word then appears
        // at once and plays the in animation.
        if (animate && contentInAnim != null) content.startAnimation(contentInAnim);
    }

    public void setHint(@Nullable String hint) {
        content.setHint(hint);
    }

    public void setOnSearchButtonClickListener(Function0<Unit> listener) {
        // Replaces any earlier button listener; taps on the rest of the bar go to the bar's own
        // click listener.
        button.setOnClickListener(v -> listener.invoke());
    }

    public void setContentInAnim(Animation anim) {
        contentInAnim = anim;
    }

    public void setContentOutAnim(Animation anim) {
        contentOutAnim = anim;
    }
}
