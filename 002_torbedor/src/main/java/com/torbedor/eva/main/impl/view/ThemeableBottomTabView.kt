/*
 * A four-tab bottom bar that inflates v_bottom_tab and sends taps on each tab container to one
 * listener as an index callback. It repaints itself when a caller passes a selected position, a
 * dark-mode flag and an AppThemePackage to highlightTab. It places a text badge at the top-right
 * corner of the theater tab after layout. During one gesture, dispatchTouchEvent uses the shared
 * down position and intercept flag to take over horizontal drags from the tab children and emit
 * them to MainTabProviderObj.mainTabSeekEventFlow.
 */
package com.torbedor.eva.main.impl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torbedor.app.track.ViewTrack
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.main.impl.data.AppThemePackage
import com.torbedor.eva.main.impl.provider.MainTabProviderObj
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.dpToPx
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible

/**
 * 支持换肤功能的底部Tab视图
 */
class ThemeableBottomTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Tab类型常量
    companion object {
        /**
         * These indices match the selected position given to highlightTab, the order of tvList
         * there, and the string ids "0" to "3" passed to getTabConfigById.
         */
        const val TAB_INDEX_0 = 0  // 推荐页
        const val TAB_INDEX_1 = 1  // 剧场
        const val TAB_INDEX_2 = 2  // 收藏
        const val TAB_INDEX_3 = 3  // 我的
    }

    // UI组件
    private val tabRecIv: ImageView by lazy { findViewById(R.id.tab_rec_iv) }
    /**
     * Each view is looked up on first use, which comes after init has inflated the layout, so the
     * lookups find the inflated children.
     */
    private val tabTheaterIv: ImageView by lazy { findViewById(R.id.tab_theater_iv) }
    private val tabCollectIv: ImageView by lazy { findViewById(R.id.tab_collect_iv) }
    private val tabMineIv: ImageView by lazy { findViewById(R.id.tab_mine_iv) }

    private val tabRecTv: TextView by lazy { findViewById(R.id.tab_rec_tv) }
    private val tabTheaterTv: TextView by lazy { findViewById(R.id.tab_theater_tv) }
    private val tabCollectTv: TextView by lazy { findViewById(R.id.tab_collect_tv) }
    private val tabMineTv: TextView by lazy { findViewById(R.id.tab_mine_tv) }

    /**
     * This single icon replaces the theater icon and label pair when the theme gives the theater
     * tab no text.
     */
    private val tabTheaterdSingleIv: ImageView by lazy { findViewById(R.id.tab_theater_single_iv) }
    private val tabTheaterRedDot: TextView by lazy { findViewById(R.id.tab_theater_red_dot) }
    /**
     * The bounds of this view are the anchor from which the badge margins are computed.
     */
    private val tabTheaterLayout: View by lazy { findViewById(R.id.tab_theater_layout) }

    // 点击监听器
    private var onBottomTabClickListener: OnBottomTabClickListener? = null

    // ViewTrack工具
    private var viewTrack: ViewTrack? = null

    /**
     * downX and downY hold the raw screen position of the last ACTION_DOWN. intercept marks the
     * current gesture as a captured horizontal drag. A touchSlop of 0 means the slop has not yet
     * been read.
     */
    private var downX: Int = 0
    private var downY: Int = 0
    private var intercept: Boolean = false
    private var touchSlop = 0

    /**
     * The layout must be inflated before setupThemeAwareViews, because that method looks up the
     * four container views.
     */
    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.v_bottom_tab, this, true)

        setupThemeAwareViews()

        // 设置初始红点位置
        post {
            // Posting defers the first placement until after layout, when widths and window
            // positions are known.
            updateTheaterRedDotPosition()
        }
    }

    /**
     * 设置换肤相关的视图配置
     */
    private fun setupThemeAwareViews() {
        // 设置点击监听
        findViewById<View>(R.id.tab_rec_container).setOnClickListener(this)
        // All four containers share this view as their click listener, and onClick tells them
        // apart by id.
        findViewById<View>(R.id.tab_theater_container).setOnClickListener(this)
        findViewById<View>(R.id.tab_collect_container).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine_container).setOnClickListener(this)

        // 初始化ViewTrack
        viewTrack = ViewTrack(this) { _, _, _ -> }
    }

    /**
     * 更新Tab外观（换肤版本）
     * 实现Tab标签的显示逻辑，包括文本内容的显示/隐藏
     *
     * @param selectedTab 当前选中的Tab
     * @param isDarkMode 是否为暗夜模式
     * @param theme 换肤数据包
     */
    private fun updateTabAppearance(selectedTab: Int, isDarkMode: Boolean, theme: AppThemePackage) {
        // 更新推荐页Tab
        theme.getTabConfigById("0")?.let { tabConfig ->
            // 根据选中状态选择不同变体
            val currentIcon = if (selectedTab == TAB_INDEX_0) {
                // 选中状态：返回高亮变体
                if (isDarkMode) {
                    // Each tab has four icon drawables, one per selected and dark combination. For
                    // example, with selectedTab 2 and dark mode on, this tab gets
                    // unselected.darkIconDrawable. If the theme has no config for the id, the icon
                    // is left as it was.
                    tabConfig.selected.darkIconDrawable
                } else {
                    tabConfig.selected.lightIconDrawable
                }
            } else {
                // 未选中状态：返回默认变体
                if (isDarkMode) {
                    tabConfig.unselected.darkIconDrawable
                } else {
                    tabConfig.unselected.lightIconDrawable
                }
            }
            tabRecIv.setImageDrawable(currentIcon)
        }
        // The theater tab picks its selected or unselected variant first, because that variant's
        // text also decides which views are shown.
        theme.getTabConfigById("1")?.let { tabConfig ->
            val config = if (selectedTab == TAB_INDEX_1) tabConfig.selected else tabConfig.unselected
            val currentIcon = if (isDarkMode) {
                config.darkIconDrawable
            } else {
                config.lightIconDrawable
            }

            // 根据文本内容动态控制显示
            if (config.text.isNullOrEmpty()) {
                // Empty or null text shows only the single icon. Any other text shows the icon and
                // label pair, with the label set to that text.
                tabTheaterdSingleIv.visibility = VISIBLE
                tabTheaterIv.visibility = GONE
                tabTheaterTv.visibility = GONE
                tabTheaterdSingleIv.setImageDrawable(currentIcon)
            } else {
                tabTheaterdSingleIv.visibility = GONE
                tabTheaterIv.visibility = VISIBLE
                tabTheaterTv.visibility = VISIBLE
                tabTheaterIv.setImageDrawable(currentIcon)
                tabTheaterTv.text = config.text
            }
        }

        // 更新收藏Tab
        theme.getTabConfigById("2")?.let { tabConfig ->
            // 根据选中状态选择不同变体
            val currentIcon = if (selectedTab == TAB_INDEX_2) {
                // 选中状态：返回高亮变体
                if (isDarkMode) {
                    tabConfig.selected.darkIconDrawable
                } else {
                    tabConfig.selected.lightIconDrawable
                }
            } else {
                // 未选中状态：返回默认变体
                if (isDarkMode) {
                    tabConfig.unselected.darkIconDrawable
                } else {
                    tabConfig.unselected.lightIconDrawable
                }
            }
            tabCollectIv.setImageDrawable(currentIcon)
        }

        // 更新我的Tab
        theme.getTabConfigById("3")?.let { tabConfig ->
            // 根据选中状态选择不同变体
            val currentIcon = if (selectedTab == TAB_INDEX_3) {
                // 选中状态：返回高亮变体
                if (isDarkMode) {
                    tabConfig.selected.darkIconDrawable
                } else {
                    tabConfig.selected.lightIconDrawable
                }
            } else {
                // 未选中状态：返回默认变体
                if (isDarkMode) {
                    tabConfig.unselected.darkIconDrawable
                } else {
                    tabConfig.unselected.lightIconDrawable
                }
            }
            tabMineIv.setImageDrawable(currentIcon)
        }
    }

    /**
     * 更新剧场红点位置，确保始终位于剧场按钮右上角
     *
     * 功能说明：
     * 1. 获取剧场按钮在窗口中的位置
     * 2. 计算出红点应该显示的外边距
     * 3. 调整红点的布局参数以实现精确定位
     */
    private fun updateTheaterRedDotPosition() {
        // Posting again on the theater layout waits for its next message, so width and location
        // reflect the latest layout pass.
        tabTheaterLayout.post {
            // 获取theaterLayout的位置（相对于窗口）
            val theaterLayoutLocation = IntArray(2)
            tabTheaterLayout.getLocationInWindow(theaterLayoutLocation)

            // 获取当前视图的位置（相对于窗口）
            val headerLocation = IntArray(2)
            this.getLocationInWindow(headerLocation)

            // 计算theaterLayout相对于当前视图的位置
            val theaterRelativeX = theaterLayoutLocation[0] - headerLocation[0]
            val theaterRelativeY = theaterLayoutLocation[1] - headerLocation[1]

            // 获取布局参数
            val layoutParams = tabTheaterRedDot.layoutParams as? RelativeLayout.LayoutParams ?: return@post

            // 设置左边距：theaterLayout的右边缘向左偏移4dp
            layoutParams.leftMargin = theaterRelativeX + tabTheaterLayout.width - 4.dpToPx().toInt()
            // 设置上边距：theaterLayout的Y坐标向上偏移6dp
            layoutParams.topMargin = theaterRelativeY - 6.dpToPx().toInt()

            // 应用更新后的参数
            tabTheaterRedDot.layoutParams = layoutParams

            // Visibility follows the text, so blank text hides the badge even after
            // setTheaterRedDotVisibility made it visible.
            if (tabTheaterRedDot.text.isNullOrBlank()) {
                tabTheaterRedDot.gone()
            } else {
                tabTheaterRedDot.visible()
            }
        }
    }

    /**
     * 自定义触摸事件分发逻辑
     * 实现水平滑动事件的拦截，并将滑动事件转发出去
     *
     * @param ev 触摸事件对象
     * @return 是否消费了事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A new gesture clears the captured state and records where it started.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.rawX.toInt()
            downY = ev.rawY.toInt()
            intercept = false
        }
        if (ev.action == MotionEvent.ACTION_MOVE) {
            if (touchSlop == 0) {
                // The slop is read once from ViewConfiguration on the first move and then reused.
                touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                LOG.E("lihua", "dispatchTouchEvent=touchSlop=$touchSlop")
            }
            val canvasX: Int = ev.rawX.toInt()
            val canvasY: Int = ev.rawY.toInt()
            val factX: Int = Math.abs(canvasX - downX)
            val factY: Int = Math.abs(canvasY - downY)

            // A move counts as a horizontal drag when its x distance from the down point beats
            // both the y distance and the slop. Example: down at (100, 500), move to (130, 510),
            // slop 16: 30 > 10 and 30 > 16, so the gesture is captured.
            if (factX > factY && factX > touchSlop) {
                if (!intercept) {
                    // On the first captured move only, a copy turned into ACTION_CANCEL goes to
                    // the children, so any pressed tab drops its press and no click fires. The
                    // copy is then recycled.
                    val cancelEvent = MotionEvent.obtain(ev)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                intercept = true
                try {
                    // Every qualifying move is offered to the flow. The tryEmit result is ignored,
                    // and exceptions are swallowed so a failed emit cannot break touch handling.
                    MainTabProviderObj.mainTabSeekEventFlow.tryEmit(ev)
                } catch (e: Exception) {
                }
            }
        }

        // The release is forwarded only for captured drags, so a collector sees the end of each
        // drag it got moves for.
        if (ev.action == MotionEvent.ACTION_UP) {
            if (intercept) {
                try {
                    MainTabProviderObj.mainTabSeekEventFlow.tryEmit(ev)
                } catch (e: Exception) {
                }
            }
        }

        // Once captured, every later event of the gesture is consumed here and never reaches the
        // children, until the next ACTION_DOWN clears the flag.
        if (intercept) {
            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Interception is left to the FrameLayout default, because dispatchTouchEvent already decides
     * the capture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * 高亮指定Tab（换肤版本）
     * 根据主题设置背景、文字颜色和图标
     *
     * @param pos Tab位置
     * @param isDarkMode 是否为暗夜模式
     * @param theme 换肤数据包
     */
    fun highlightTab(pos: Int, isDarkMode: Boolean, theme: AppThemePackage) {
        // The dark background is color_1A1A1A and the light one is white.
        val backgroundColor = ContextCompat.getColor(
            context,
            if (isDarkMode) R.color.color_1A1A1A else R.color.white
        )
        setBackgroundColor(backgroundColor)

        val textColorStateList = if (isDarkMode) {
            R.color.selector_tab_text_night_color
        } else {
            R.color.selector_tab_text_day_color
        }

        // The list order matches the tab indices, so only the label at pos is selected, which
        // makes the color selector show its selected color.
        val tvList: List<TextView> = listOf(tabRecTv, tabTheaterTv, tabCollectTv, tabMineTv)
        tvList.forEachIndexed { index, textView ->
            textView.setTextColor(ContextCompat.getColorStateList(context, textColorStateList))
            textView.isSelected = pos == index
        }

        // 直接更新icon资源
        updateTabAppearance(pos, isDarkMode, theme)
    }

    /**
     * Tab点击事件处理
     * 根据点击的Tab类型分发事件给监听器
     *
     * @param v 被点击的视图
     */
    override fun onClick(v: View) {
        // Ids other than the four containers are ignored, and clicks do nothing while no listener
        // is set.
        when (v.id) {
            R.id.tab_rec_container -> onBottomTabClickListener?.onIndex0Click()
            R.id.tab_theater_container -> onBottomTabClickListener?.onIndex1Click()
            R.id.tab_collect_container -> onBottomTabClickListener?.onIndex2Click()
            R.id.tab_mine_container -> onBottomTabClickListener?.onIndex3Click()
        }
    }

    /**
     * 设置Tab点击监听器
     */
    fun setOnBottomTabClickListener(listener: OnBottomTabClickListener) {
        // Only one listener is kept, and a new call replaces the previous one.
        this.onBottomTabClickListener = listener
    }

    /**
     * Tab点击监听器接口
     * 定义各个Tab的点击事件回调方法
     */
    interface OnBottomTabClickListener {
        /**
         * The callbacks are numbered in the same order as the TAB_INDEX constants.
         */
        fun onIndex0Click()  // 推荐页点击
        fun onIndex1Click()  // 剧场点击
        fun onIndex2Click()  // 收藏点击
        fun onIndex3Click()  // 我的点击
    }

    /**
     * 设置剧场红点文本
     *
     * @param text 红点显示的文本内容，传null或空字符串时将隐藏红点
     */
    fun setTheaterRedDotText(text: String?) {
        // After the text changes, the badge is placed again after layout, and its visibility is
        // reset from whether the new text is blank.
        tabTheaterRedDot.text = text
        // 更新红点位置，确保新文本不影响定位
        post {
            updateTheaterRedDotPosition()
        }
    }

    /**
     * 设置剧场红点的可见性
     *
     * @param visibility 红点的可见性
     */
    fun setTheaterRedDotVisibility(visibility: Int) {
        // This value holds only until the next updateTheaterRedDotPosition run, which sets
        // visibility again from the badge text.
        tabTheaterRedDot.visibility = visibility
    }

}
