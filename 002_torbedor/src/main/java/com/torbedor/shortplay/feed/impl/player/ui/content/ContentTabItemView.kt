/*
 * Renders one pager tab title in one of two modes: a text title with a decorative indicator image
 * and an optional red dot, or a remote image icon when the bound tab's origin carries both checked
 * and unchecked icon URLs. bindTab chooses the mode and the red-dot state. The pager navigator
 * then calls onEnter and onLeave with a 0..1 fraction to animate text size, indicator fade and
 * slide, or icon height, and calls onSelected and onDeselected to swap colour, typeface or icon
 * image. Dismissed red dots are kept in a companion set shared by all instances, and
 * handleTabClick adds to it and starts a background request. bindTab needs to run before the
 * selection callbacks, since they read the tab and mode it sets.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.image.api.loadImage
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.content.getOrigin
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.torbedor.utils.extension.dp
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.invisible
import com.torbedor.utils.extension.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * The text, index and isSelect arguments are read only during init: they set the first title, pick
 * the indicator drawable and choose the starting size, alpha and icon height.
 */
class ContentTabItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    text: String? = "",
    index: Int = 0,
    isSelect: Boolean = false
) : FrameLayout(context, attrs, defStyleAttr), IPagerTitleView {
    private var iconMode = false
    internal var tab: LocalChannelItemModel? = null
    /**
     * Falls back to black if the colour resource cannot be resolved; unselectedColor below does
     * the same.
     */
    internal var selectedColor =
        runCatching { context.getColor(R.color.vest_color_text_black_level_1) }.getOrElse { Color.BLACK }
    internal var unselectedColor =
        runCatching { context.getColor(R.color.vest_color_text_black_level_2) }.getOrElse { Color.BLACK }
    private val selectedTypeface = Typeface.defaultFromStyle(Typeface.BOLD)
    private val unselectedTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    private val relativeLayout: RelativeLayout
    internal val textView: TextView
    private val redPointView: View
    private val indicatorView: ImageView
    private val iconView: ImageView
    /**
     * Width-to-height ratio of the last icon loaded, checked or unchecked. It stays 1 until an
     * icon with a non-zero height arrives, and onEnter and onLeave size the icon with it.
     */
    private var iconRatio = 1.0f

    /**
     * Light mode makes both colours white, so selection then shows only through typeface and size;
     * the current colour is reapplied at once using selected.
     */
    var lightMode by Delegates.observable(false) { _, _, isLight ->
        selectedColor = if (isLight) Color.WHITE else context.getColor(R.color.vest_color_text_black_level_1)
        unselectedColor = if (isLight) Color.WHITE else context.getColor(R.color.vest_color_text_black_level_2)
        textView.setTextColor(if (selected) selectedColor else unselectedColor)
    }
    /**
     * Kept in step by onSelected and onDeselected so the lightMode observer knows which colour to
     * reapply.
     */
    internal var selected = isSelect

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        relativeLayout = RelativeLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )
        }
        addView(relativeLayout)

        textView = TextView(context).apply {
            id = R.id.content_store_nav_title
            gravity = Gravity.CENTER
            this.text = text.orEmpty()
            // The 20dp end padding spaces tabs apart; the red dot margin and the icon width both
            // account for it.
            setPadding(0, 0, 20f.dp.toInt(), 0)
            includeFontPadding = false
            typeface = if (isSelect) selectedTypeface else unselectedTypeface
            setTextColor(if (isSelect) selectedColor else unselectedColor)
            layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                        .apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        }
        relativeLayout.addView(textView)

        redPointView = View(context).apply {
            setBackgroundResource(R.drawable.bg_red_point)
            layoutParams = RelativeLayout.LayoutParams(9f.dp.toInt(), 9f.dp.toInt()).apply {
                addRule(RelativeLayout.ALIGN_END, R.id.content_store_nav_title)
                addRule(RelativeLayout.ALIGN_TOP, R.id.content_store_nav_title)
                // Raises the dot 2dp above the title and pulls it 13dp in from the title's end, so
                // it sits inside the 20dp padding next to the last glyph.
                setMargins(0, (-2f).dp.toInt(), 13f.dp.toInt(), 0)
            }
            invisible()
        }
        relativeLayout.addView(redPointView)

        indicatorView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(36f.dp.toInt(), 36f.dp.toInt()).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            setImageDrawable(getIconDrawable(index))
        }
        // Inserted at index 0 so the indicator is drawn beneath the title layer, anchored at the
        // end and vertically centred.
        addView(indicatorView, 0)

        // 设置初始字体大小和透明度
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isSelect) 20f else 16f)
        // 20sp and 16sp are the two ends of the size range that onEnter and onLeave animate
        // between.
        indicatorView.alpha = if (isSelect) 1.0f else 0.0f

        iconView = ImageView(context).apply {
            gone()
            setPadding(0, 0, 20f.dp.toInt(), 0)
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                if (isSelect) 26f.dp.toInt() else 20f.dp.toInt()
            ).apply {
                gravity = Gravity.CENTER
            }
        }
        addView(iconView)
    }

    /**
     * 获取tab图标
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun getIconDrawable(index: Int): Drawable? {
        return runCatching {
            // The three drawables cycle with position: index 4 gives 4 % 3 = 1 and
            // ic_content_tab2, index 5 gives ic_content_tab3, and index 3 gives the default. A
            // negative remainder also falls to the default, and a load failure yields null.
            when (index % 3) {
                1 -> context.getDrawable(R.drawable.ic_content_tab2)
                2 -> context.getDrawable(R.drawable.ic_content_tab3)
                else -> context.getDrawable(R.drawable.ic_content_tab)
            }
        }.getOrNull()
    }

    /**
     * 检查当前tab是否需要显示红点
     */
    private fun shouldShowRedDotForChannel(): Boolean {
        val currentTab = tab ?: return false
        val currentTabKey = currentTab.key ?: ""
        
        // 从tab的extraMap中获取红点对应的频道key
        val extraKey = currentTab.extraMap?.get("channel_key_for_red_dot") as? String ?: ""
        
        // 当key相同时才判断是否显示红点
        if (currentTabKey.isNotEmpty() &&
            extraKey.isNotEmpty() &&
            currentTabKey == extraKey) {
            // 然后根据该tab是否已被点击来决定是否显示红点
            return !redDotClickedInfo.contains(currentTabKey)
        }
        
        return false
    }

    /**
     * 更新页面模式
     */
    private fun updateMode() {
        // In text mode the red dot is left alone here because updateRedDotVisibility sets it right
        // after.
        if (iconMode) {
            textView.gone()
            redPointView.gone()
            indicatorView.gone()
            iconView.visible()
        } else {
            textView.visible()
            indicatorView.visible()
            iconView.gone()
        }
    }

    /**
     * 更新红点显示状态
     */
    private fun updateRedDotVisibility() {
        if (iconMode) {
            redPointView.gone()
        } else {
            if (shouldShowRedDotForChannel()) {
                redPointView.visible()
            } else {
                redPointView.gone()
            }
        }
    }

    /**
     * 绑定tab信息
     */
    fun bindTab(tab: LocalChannelItemModel?) {
        this@ContentTabItemView.tab = tab
        val originTab = tab?.getOrigin()
        // A null tab or a tab without an origin falls back to a fixed default title in text mode.
        if (tab == null || originTab == null) {
            // 默认显示"精选"
            textView.text = "精选"
            iconMode = false
        } else {
            // 检查图标相关属性是否为空
            val originTab = tab.getOrigin()
            // Icon mode needs both URLs; if either is null or blank, the title text is shown
            // instead.
            if (originTab?.checkIcon.isNullOrBlank() || originTab?.unCheckIcon.isNullOrBlank()) {
                // 图标为空时显示tab标题
                textView.text = tab.title
                iconMode = false
            } else {
                // 图标模式
                iconMode = true
            }
        }
        
        // 更新页面模式
        updateMode()
        // 更新红点显示状态
        updateRedDotVisibility()
    }

    /**
     * 处理tab点击事件
     */
    fun handleTabClick() {
        // Runs only while the dot is showing, so repeat clicks send one request per key for the
        // life of the process. Other instances bound to the same key keep their dot until their
        // next bindTab.
        if (shouldShowRedDotForChannel()) {
            // 将当前tab的key添加到已点击列表中
            tab?.key?.let { redDotClickedInfo.add(it) }
            // 隐藏红点
            updateRedDotVisibility()
            // 发送请求
            GlobalScope.launch(Dispatchers.IO) {
                TabClickRequest(this@ContentTabItemView)
            }
        }
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        selected = false
        if (iconMode) {
            // 加载未选中图标
            iconView.loadImage(tab?.getOrigin()?.unCheckIcon) {
                val checkIconWidth = tab?.getOrigin()?.unCheckIconWidth
                val checkIconHeight = tab?.getOrigin()?.unCheckIconHeight
                // Without a width and a non-zero height the previous iconRatio is kept. Otherwise,
                // for example, 30 by 10 gives ratio 3 and a requested size of 78dp by 26dp.
                if (checkIconWidth != null && checkIconHeight != null && checkIconHeight != 0) {
                    iconRatio = checkIconWidth.toFloat() / checkIconHeight
                }
                size((26f.dp.toInt() * iconRatio).toInt(), 26f.dp.toInt())
            }
        } else {
            textView.setTextColor(unselectedColor)
            textView.typeface = unselectedTypeface
        }
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        if (iconMode) {
            // Height grows from 20dp at 0 to 26dp at 1, and the width adds back the 20dp end
            // padding, so ratio 2 at full entry gives 26dp high and 72dp wide.
            val height = (20f.dp + 6f.dp * enterPercent)
            iconView.layoutParams?.height = height.roundToInt()
            iconView.layoutParams?.width = (height * iconRatio).roundToInt() + 20f.dp.toInt()
            iconView.requestLayout()
        } else {
            // The indicator stays hidden for the first half, then fades in: at 0.75 alpha is 0.5
            // and translationX is (0.5 - 1) × 10dp = -5dp, reaching zero offset and full alpha at
            // 1.
            indicatorView.alpha = 2 * max(0f, enterPercent - 0.5f)
            indicatorView.translationX = (2 * max(0f, enterPercent - 0.5f) - 1) * 10f.dp

            // The title grows linearly from 16sp to 20sp, for example 18sp at 0.5.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f + 4 * enterPercent)
        }

    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        if (iconMode) {

            // Mirrors onEnter, shrinking from 26dp to 20dp as leavePercent goes from 0 to 1.
            val height = 26f.dp - 6f.dp * leavePercent
            iconView.layoutParams?.height = height.roundToInt()
            iconView.layoutParams?.width = (height * iconRatio).roundToInt() + 20f.dp.toInt()
            iconView.requestLayout()

        } else {
            // Fades out over the first half, for example alpha 0.5 at 0.25 and 0 from 0.5 on. The
            // translation is left as is, and the title shrinks from 20sp to 16sp.
            indicatorView.alpha = max(1 - 2 * leavePercent, 0f)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f - 4 * leavePercent)
        }
    }

    override fun onSelected(index: Int, totalCount: Int) {
        selected = true
        if (iconMode) {
            // 加载选中图标
            iconView.loadImage(tab?.getOrigin()?.checkIcon) {
                val checkIconWidth = tab?.getOrigin()?.checkIconWidth
                val checkIconHeight = tab?.getOrigin()?.checkIconHeight
                // Same sizing as onDeselected, but using the checked icon's dimensions.
                if (checkIconWidth != null && checkIconHeight != null && checkIconHeight != 0) {
                    iconRatio = checkIconWidth.toFloat() / checkIconHeight
                }
                size((26f.dp.toInt() * iconRatio).toInt(), 26f.dp.toInt())
            }
        } else {
            textView.setTextColor(selectedColor)
            textView.typeface = selectedTypeface
        }
    }

    companion object {
        const val TAG = "ContentTabItemView"

        /**
         * 红点已点击的频道key记录
         */
        private val redDotClickedInfo = mutableSetOf<String>()
    }
}
