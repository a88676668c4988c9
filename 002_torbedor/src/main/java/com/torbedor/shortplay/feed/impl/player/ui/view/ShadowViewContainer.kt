/*
 * Wraps exactly one child view and paints a rounded-rectangle drop shadow behind it, leaving room
 * around the child so the blurred, offset shadow stays inside this view's bounds. XML attributes
 * set the shadow color, blur radius, offset, per-corner radii and per-corner switches, and the
 * setters can change most of them later. calculateShadowMargins turns blur and offset into four
 * insets. onMeasure adds the child's margins to size the child and itself, onLayout centers the
 * child within the insets, and dispatchDraw paints the shadow before the child draws over it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import com.torbedor.shortplay.feed.impl.R
import kotlin.math.max

/**
 * Description: 设计尺寸，外层底部四周有一定的外边距，具备实际的圆角投影
 */
class ShadowViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    // 阴影相关属性
    private val shadowRadius: Float
    /**
     * Shadow offset in pixels. A positive value pushes the shadow right or down, which enlarges
     * the right or bottom inset and shrinks the opposite one.
     */
    private val dx: Float
    private val dy: Float
    /**
     * Master switch: when false, all four insets are zero and nothing is painted behind the child,
     * whatever the per-corner switches say.
     */
    private var drawShadow: Boolean

    // 每个角的圆角半径
    private var topLeftRadius: Float
    private var topRightRadius: Float
    private var bottomLeftRadius: Float
    private var bottomRightRadius: Float

    // 每个角的阴影开关
    private var enableTopLeftShadow: Boolean
    /**
     * A switched-off corner is still covered by the shadow path; createShadowPath only gives it a
     * zero radius, so that corner is drawn square.
     */
    private var enableTopRightShadow: Boolean
    private var enableBottomLeftShadow: Boolean
    private var enableBottomRightShadow: Boolean

    /**
     * The fill color is transparent, so the path body adds nothing visible of its own; the visible
     * shadow comes from the shadow layer set on this paint.
     */
    private val mShadowPaint: Paint

    init {
        // Every attribute must be read before recycle below. The defaults are raw pixel values, so
        // an unset radius is 8 px and an unset vertical offset is 2 px, with no density scaling.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowViewContainer)

        val shadowColor = typedArray.getColor(
            R.styleable.ShadowViewContainer_containerShadowColor, Color.RED
        )
        this.shadowRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerShadowRadius, 8f
        )
        // Fallback for each corner whose own radius attribute is not set, so this one attribute
        // can round all four corners.
        val defaultCornerRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerCornerRadius, 0f
        )
        this.dx =
            typedArray.getDimension(R.styleable.ShadowViewContainer_deltaX, 0f)
        this.dy =
            typedArray.getDimension(R.styleable.ShadowViewContainer_deltaY, 2f)
        this.drawShadow =
            typedArray.getBoolean(R.styleable.ShadowViewContainer_enable, true)

        // 读取四个角的半径
        topLeftRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerTopLeftRadius,
            defaultCornerRadius
        )
        topRightRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerTopRightRadius,
            defaultCornerRadius
        )
        bottomLeftRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerBottomLeftRadius,
            defaultCornerRadius
        )
        bottomRightRadius = typedArray.getDimension(
            R.styleable.ShadowViewContainer_containerBottomRightRadius,
            defaultCornerRadius
        )

        // 读取四个角的阴影开关
        enableTopLeftShadow = typedArray.getBoolean(
            R.styleable.ShadowViewContainer_enableTopLeftShadow,
            true
        )
        enableTopRightShadow = typedArray.getBoolean(
            R.styleable.ShadowViewContainer_enableTopRightShadow,
            true
        )
        enableBottomLeftShadow =
            typedArray.getBoolean(
                R.styleable.ShadowViewContainer_enableBottomLeftShadow,
                true
            )
        enableBottomRightShadow = typedArray.getBoolean(
            R.styleable.ShadowViewContainer_enableBottomRightShadow,
            true
        )

        typedArray.recycle()

        mShadowPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.TRANSPARENT
            // shadowRadius, dx and dy are read-only after construction, so the insets computed
            // from them always match the shadow this paint draws.
            setShadowLayer(shadowRadius, dx, dy, shadowColor)
        }

        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 计算子View的边距，根据是否启用阴影决定是否增加子View的margin
     */
    private fun calculateChildMargins(): FloatArray {
        // 复用阴影边距计算逻辑
        return calculateShadowMargins()
    }

    /**
     * 计算阴影边距（与子View边距计算通用）
     */
    private fun calculateShadowMargins(): FloatArray {
        if (!drawShadow) {
            return floatArrayOf(0f, 0f, 0f, 0f)
        }
        // Each side gets room for the blur minus the offset toward it, clamped at zero. With
        // radius 8, dx 0 and dy 2, the insets are left 8, top 6, right 8, bottom 10. With dx 10,
        // the left inset clamps to 0 and the right becomes 18.
        val leftShadowMargin = max(0f, shadowRadius - dx)
        val rightShadowMargin = max(0f, shadowRadius + dx)
        val topShadowMargin = max(0f, shadowRadius - dy)
        val bottomShadowMargin = max(0f, shadowRadius + dy)

        // The order is left, top, right, bottom; onMeasure, onLayout and dispatchDraw all index it
        // that way.
        return floatArrayOf(
            leftShadowMargin,
            topShadowMargin,
            rightShadowMargin,
            bottomShadowMargin
        )
    }

    /**
     * 创建圆角矩形Path
     */
    private fun createShadowPath(left: Float, top: Float, right: Float, bottom: Float): Path {
        val path = Path()
        val space = RectF(left, top, right, bottom)

        val hasAnyShadow =
            enableTopLeftShadow || enableTopRightShadow || enableBottomLeftShadow || enableBottomRightShadow

        // With every corner switched off, no shape is added, so drawing the empty path leaves no
        // shadow at all.
        if (!hasAnyShadow) {
            // 如果所有角都不显示阴影，直接返回空的Path
            return path
        }

        // addRoundRect takes x/y radius pairs clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left. This differs from the order getCornerRadius returns.
        val radii = floatArrayOf(
            if (enableTopLeftShadow) topLeftRadius else 0f,
            if (enableTopLeftShadow) topLeftRadius else 0f,
            if (enableTopRightShadow) topRightRadius else 0f,
            if (enableTopRightShadow) topRightRadius else 0f,
            if (enableBottomRightShadow) bottomRightRadius else 0f,
            if (enableBottomRightShadow) bottomRightRadius else 0f,
            if (enableBottomLeftShadow) bottomLeftRadius else 0f,
            if (enableBottomLeftShadow) bottomLeftRadius else 0f
        )
        path.addRoundRect(space, radii, Path.Direction.CW)
        return path
    }

    /**
     * 绘制高级阴影
     */
    private fun drawAdvancedShadow(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val shadowPath = createShadowPath(left, top, right, bottom)
        canvas.drawPath(shadowPath, mShadowPaint)
    }

    /**
     * 绘制传统阴影
     */
    private fun drawLegacyShadow(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val shadowPath = createShadowPath(left, top, right, bottom)
        canvas.drawPath(shadowPath, mShadowPaint)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val hasChildren = childCount > 0
        if (drawShadow && hasChildren) {
            // Hardware-accelerated canvases on older Android versions do not render setShadowLayer
            // for shapes other than text. The view therefore moves itself to a software layer the
            // first time a shadow is drawn, and the check avoids resetting the layer on every
            // frame.
            if (layerType != LAYER_TYPE_SOFTWARE) {
                setLayerType(LAYER_TYPE_SOFTWARE, null)
            }
            // The shadow rectangle is the view's bounds minus the insets, the same box onLayout
            // centers the child in.
            val margins = calculateShadowMargins()
            val spaceLeft = margins[0]
            val spaceTop = margins[1]
            val spaceRight = width - margins[2]
            val spaceBottom = height - margins[3]

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawAdvancedShadow(canvas, spaceLeft, spaceTop, spaceRight, spaceBottom)
            } else {
                drawLegacyShadow(canvas, spaceLeft, spaceTop, spaceRight, spaceBottom)
            }
        }
        // Drawing the children after the shadow puts them on top of it.
        super.dispatchDraw(canvas)
    }

    /**
     * 测量自身尺寸并计算子View的尺寸
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super here is View's default measuring. It gives the spec size for EXACTLY and AT_MOST
        // and the suggested minimum for UNSPECIFIED; size and sizeHeight start from that.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val size = this.measuredWidth // 标准尺寸
        val sizeHeight = this.measuredHeight // 标准尺寸

        //1、自身只能有一个子View
        if (this.childCount != 1) {
            // This throws for zero children as well as for two or more, so the view cannot be
            // measured while empty.
            throw IllegalStateException("子View只能有一个")
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec) // 宽度的测量模式
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) // MarginLayout的宽度
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec) // MarginLayout的高度

        // 2、拿到子View
        val childView = getChildAt(0)
        // This fails when the child's params are null; params of another type were converted
        // when the child was added.
        val childViewLayoutParams = childView.layoutParams as LayoutParams?
            ?: throw NullPointerException("null cannot be cast to non-null type com.torbedor.shortplay.feed.impl.player.ui.view.ShadowViewContainer.LayoutParams")

        // 3、处理边距，需要留出阴影所在的位置，阴影约束边距是底部和环绕
        val margins = calculateChildMargins()

        // 这里需要将子View自身的边距也加上
        val marginLeft = (margins[0] + childViewLayoutParams.leftMargin).toInt()
        val marginTop = (margins[1] + childViewLayoutParams.topMargin).toInt()
        val marginRight = (margins[2] + childViewLayoutParams.rightMargin).toInt()
        val marginBottom = (margins[3] + childViewLayoutParams.bottomMargin).toInt()

        // 4、处理子View的宽高，子View的宽度只能不超过本身，做裁剪处理
        // 其宽度计算规则：考虑margin后宽度 = 布局宽度 - 横向边距
        val childMeasureWidth: Int
        val childMeasureHeight: Int

        val childWidthMode: Int
        val childHeightMode: Int

        // With an UNSPECIFIED width, the spec's size is passed through unchanged and the child is
        // measured without regard to the insets.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // 未指定布局宽度时
            childMeasureWidth = widthSize // 此时这个widthSize代表了本身的宽度(可假设wrap)
            childWidthMode = MeasureSpec.UNSPECIFIED
        } else {
            // 指定了布局宽度时
            // 子View的标准尺寸
            val childViewWidth = if (childViewLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // 宽度为MATCH_PARENT时：布局宽度 - 横向边距
                MeasureSpec.EXACTLY to size - marginLeft - marginRight
            } else {
                when (childViewLayoutParams.width) {
                    ViewGroup.LayoutParams.WRAP_CONTENT ->
                        // 宽度为WRAP_CONTENT时：实际宽度计算
                        MeasureSpec.AT_MOST to size - marginLeft - marginRight

                    else -> MeasureSpec.EXACTLY to childViewLayoutParams.width
                }
            }
            childWidthMode = childViewWidth.first
            childMeasureWidth = childViewWidth.second
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // 处理子View的高度，未指定布局高度时
            childMeasureHeight = heightSize // 此时这个heightSize代表了本身的高度(可假设wrap)
            childHeightMode = MeasureSpec.UNSPECIFIED
        } else {
            // 指定了布局高度时
            // 子View的标准尺寸
            val childViewHeight =
                if (childViewLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // 高度为MATCH_PARENT时：布局高度 - 纵向边距
                    MeasureSpec.EXACTLY to sizeHeight - marginTop - marginBottom
                } else {
                    when (childViewLayoutParams.height) {
                        ViewGroup.LayoutParams.WRAP_CONTENT ->
                            // 高度为WRAP_CONTENT时：实际高度计算
                            MeasureSpec.AT_MOST to (sizeHeight - marginTop - marginBottom)

                        else -> MeasureSpec.EXACTLY to childViewLayoutParams.height
                    }
                }
            childHeightMode = childViewHeight.first
            childMeasureHeight = childViewHeight.second
        }
        // 5、计算子View的Measure
        val widthSpec = MeasureSpec.makeMeasureSpec(childMeasureWidth,childWidthMode)
        val heightSpec = MeasureSpec.makeMeasureSpec(childMeasureHeight,childHeightMode)

        // measureChild treats these specs as the parent's. It derives the child's final spec again
        // from the child's layout params and subtracts this view's padding.
        measureChild(childView,   widthSpec,   heightSpec)

        // 6、自身的Measure
        // 需要考虑子View的宽高测量
        val realChildWidth = childView.measuredWidth
        val realChildHeight = childView.measuredHeight

        // 宽度：如果是AT_MOST，自身from布局信息计算宽度， 如果非AT_MOST，还是布局宽度
        val realWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            (realChildWidth + marginLeft + marginRight)
        } else {
            size
        }
        val realHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            (realChildHeight + marginTop + marginBottom)
        } else {
            sizeHeight
        }

        // 7、最后还需要考虑阴影的这一块的占比
        // 取以上两者最大的

        val finalWidth = max(realWidth, (realChildWidth + marginLeft + marginRight))
        val finalHeight = max(realHeight, (realChildHeight + marginTop + marginBottom))

        // When the result equals super's size, the dimension already set by super.onMeasure
        // stands.
        if (finalWidth != size || finalHeight != sizeHeight) {
            setMeasuredDimension(finalWidth, finalHeight)
        }

    }

    /**
     * 布局子View
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount > 0) {
            val childView = getChildAt(0)
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight

            // 计算子View的布局边界
            val margins = calculateChildMargins()
            // Insets are truncated to whole pixels here. The child's own margins are not applied
            // in layout, so they only shrink the space the child was measured with.
            val spaceLeft = margins[0].toInt()
            val spaceTop = margins[1].toInt()
            val spaceRight = width - margins[2].toInt()
            val spaceBottom = height - margins[3].toInt()

            // 计算居中位置
            val childLeft = spaceLeft + (spaceRight - spaceLeft - childWidth) / 2
            val childTop = spaceTop + (spaceBottom - spaceTop - childHeight) / 2
            val childRight = childLeft + childWidth
            val childBottom = childTop + childHeight

            childView.layout(childLeft, childTop, childRight, childBottom)
        }
    }

    /**
     * 设置是否显示阴影
     */
    fun setDrawShadow(drawShadow: Boolean) {
        // Skipping an unchanged value avoids a needless layout and redraw. The child's insets
        // depend on this flag, so a new layout is asked for as well as a redraw.
        if (this.drawShadow == drawShadow) return
        this.drawShadow = drawShadow
        requestLayout()
        postInvalidate()
    }

    /**
     * Radii do not change the insets, so a redraw without a new layout is enough. postInvalidate
     * may also be called off the UI thread.
     */
    fun setCornerRadius(radius: Float) {
        // 统一设置所有角的圆角半径
        topLeftRadius = radius
        topRightRadius = radius
        bottomLeftRadius = radius
        bottomRightRadius = radius
        postInvalidate()
    }

    /**
     * Returns top-left, top-right, bottom-left, bottom-right, the same order the four-argument
     * setCornerRadius takes.
     */
    fun getCornerRadius(): FloatArray {
        return floatArrayOf(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
    }

    fun setCornerRadius(
        topLeft: Float,
        topRight: Float,
        bottomLeft: Float,
        bottomRight: Float
    ) {
        topLeftRadius = topLeft
        topRightRadius = topRight
        bottomLeftRadius = bottomLeft
        bottomRightRadius = bottomRight
        postInvalidate()
    }

    /**
     * Turning every corner off leaves createShadowPath empty, so no shadow appears, while
     * drawShadow still reserves the insets around the child.
     */
    fun setCornerShadowEnabled(enabled: Boolean) {
        // 统一设置所有角的阴影开关
        enableTopLeftShadow = enabled
        enableTopRightShadow = enabled
        enableBottomLeftShadow = enabled
        enableBottomRightShadow = enabled
        postInvalidate()
    }

    fun setCornerShadowEnabled(
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean
    ) {
        enableTopLeftShadow = topLeft
        enableTopRightShadow = topRight
        enableBottomLeftShadow = bottomLeft
        enableBottomRightShadow = bottomRight
        postInvalidate()
    }

    /**
     * Same corner order as getCornerRadius: top-left, top-right, bottom-left, bottom-right.
     */
    fun getCornerShadowEnabled(): BooleanArray {
        return booleanArrayOf(
            enableTopLeftShadow,
            enableTopRightShadow,
            enableBottomLeftShadow,
            enableBottomRightShadow
        )
    }

    /**
     * Params of any other type fail this check, and the view group then converts them through
     * generateLayoutParams(p) below.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    /**
     * Used when a child is added without params; the cast in onMeasure relies on each child
     * carrying this type.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Inflated children read their width, height and margins from XML through this path.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(p)
    }

    /**
     * Margin-aware params, so onMeasure can add the child's own margins to the shadow insets.
     */
    class LayoutParams : MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        /**
         * Keeps the source's margins as well as its width and height.
         */
        constructor(source: MarginLayoutParams) : super(source)

        /**
         * Copies only width and height; the margins start at zero.
         */
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }
}
