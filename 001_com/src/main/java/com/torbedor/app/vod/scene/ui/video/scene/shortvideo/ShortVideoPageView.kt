package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.PlayerEvents
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData

/**
 * The vertical pager of short videos. One [PlaybackController] is bound to the selected page's [VideoView];
 * selecting a page stops the previous one and, while the page is resumed, starts the new one. Items come
 * from a [VodDataSource]; each page's blocks share a child [BlockManager] under the page's [blockManager].
 */
class ShortVideoPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    @JvmField
    val mViewPager = ViewPager2(context)

    @JvmField
    val mAdapter = ShortVideoAdapter()

    /** Data shared by all pages (and the page-level blocks). */
    val blockManager = BlockManager(context, null, this)

    private val controller = PlaybackController()
    private val attached = LinkedHashSet<VodItemHolder>()
    private var resumed = false
    private var focusLossPause = false
    private var selectedHolder: VodItemHolder? = null
    private var selectedItem: Any? = null

    var pageName: String = ""

    /** Called with each list the page shows. */
    var onDataChanged: ((List<Any>) -> Unit)? = null

    init {
        mViewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        mViewPager.adapter = mAdapter
        addView(mViewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView().addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = recyclerView().getChildViewHolder(view) as? VodItemHolder ?: return
                attached += holder
                holder.childManager.putData("is_attach_from_window", true)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val holder = recyclerView().getChildViewHolder(view) as? VodItemHolder ?: return
                attached -= holder
                holder.childManager.putData("is_attach_from_window", false)
            }
        })
        // An item paused before (or handed a position to go on from) starts there when a player is made for it again;
        // any start of it (a resume too) settles that.
        controller.addPlaybackListener { event ->
            val item = selectedItem as? ExternalVideoModel ?: return@addPlaybackListener
            when (event.code()) {
                PlayerEvents.State.PREPARED -> if (item.needSeek) controller.player()?.seekTo(item.seekTo)
                PlayerEvents.State.STARTED -> item.needSeek = false
            }
        }
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A page passed over before the post runs (a jump right after the list came) is not played.
                post { if (mViewPager.currentItem == position) select(position) }
            }
        })
    }

    private fun recyclerView() = mViewPager.getChildAt(0) as RecyclerView

    fun viewPager(): ViewPager2 = mViewPager

    val adapter: ShortVideoAdapter
        get() = mAdapter

    /** Makes page [position] current, scrolling there when [smoothScroll]. */
    fun swipeToSpecifiedVideo(position: Int, smoothScroll: Boolean) {
        mViewPager.setCurrentItem(position, smoothScroll)
    }

    fun adapterApply(block: ShortVideoAdapter.() -> Unit) {
        mAdapter.block()
    }

    fun setListDiffCallbackFactory(factory: ListDiffCallbackFactory) {
        mAdapter.diffCallbackFactory = factory
    }

    fun controller(): PlaybackController = controller

    val player: Player?
        get() = controller.player()

    fun addPlaybackListener(listener: Dispatcher.EventListener) {
        controller.addPlaybackListener(listener)
    }

    fun removePlaybackListener(listener: Dispatcher.EventListener) {
        controller.removePlaybackListener(listener)
    }

    /** The selected page's block manager. */
    val currentChildManager: BlockManager?
        get() = selectedHolder?.childManager

    /** Updates of single items already shown. */
    val baseChildManager: ItemUpdater
        get() = ItemUpdater()

    inner class ItemUpdater {
        /** Puts [item] in place of the shown item it stands for (same episode, or the same object) and rebinds that page. */
        fun notifyChanged(item: Any) {
            val items = mAdapter.items.toMutableList()
            val index = items.indexOfFirst { it === item || sameEpisode(it, item) }
            if (index < 0) return
            items[index] = item
            mAdapter.items = items
            mAdapter.notifyItemChanged(index)
            if (index == mViewPager.currentItem) post { select(index, force = true) }
        }
    }

    private fun sameEpisode(a: Any, b: Any) =
        a is IEpisodesItemData && b is IEpisodesItemData && a.episodesPlayId == b.episodesPlayId && a.episodesOrder == b.episodesOrder

    /** Puts [value] under [key] for the page and for every page shown. */
    fun putItemData(key: String, value: Any?) {
        blockManager.putData(key, value)
        attached.forEach { it.childManager.putData(key, value) }
    }

    /** Shows [source]'s list from now on, following [owner]'s lifecycle (resume plays, pause pauses, destroy releases). */
    fun bindLifecycleOwnerAndDataSource(owner: LifecycleOwner, source: VodDataSource?) {
        source?.dataSource?.observe(owner) { list -> setItems(list.orEmpty()) }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = onResume()
            override fun onPause(owner: LifecycleOwner) = onPause()
            override fun onDestroy(owner: LifecycleOwner) = release()
        })
    }

    fun setItems(list: List<Any>) {
        val before = mAdapter.items.getOrNull(mViewPager.currentItem)
        mAdapter.submitList(list)
        onDataChanged?.invoke(list)
        val now = mAdapter.items.getOrNull(mViewPager.currentItem)
        // Posted twice: the list's other observers (a jump to the episode to start at) go first, so only the page shown then plays;
        // it restarts only when that page shows another item than the one it started.
        if (now != null && (selectedHolder == null || now !== before)) post {
            post { select(mViewPager.currentItem, force = selectedItem !== mAdapter.items.getOrNull(mViewPager.currentItem)) }
        }
    }

    private fun holderAt(position: Int): VodItemHolder? =
        recyclerView().findViewHolderForAdapterPosition(position) as? VodItemHolder

    private fun select(position: Int, force: Boolean = false) {
        val holder = holderAt(position)
        if (holder == null) {
            // Not laid out yet: try again after the next layout pass.
            if (position < mAdapter.itemCount) post { if (mViewPager.currentItem == position) select(position, force) }
            return
        }
        if (holder === selectedHolder && !force) return
        selectedHolder = holder
        selectedItem = holder.item
        controller.stopPlayback()
        val videoView = holder.childManager.getData(VideoView::class.java)
        if (videoView == null) {
            controller.unbind()
            return
        }
        controller.bind(videoView)
        if (resumed && holder.canAutoPlay()) startPlayback()
    }

    /** Plays the selected page's video (resumes it when paused). */
    fun startPlayback() {
        val videoView = currentChildManager?.getData(VideoView::class.java) ?: return
        if (controller.videoView() !== videoView) controller.bind(videoView)
        controller.startPlayback()
    }

    fun swipeToNextVideo() {
        val next = mViewPager.currentItem + 1
        if (next < mAdapter.itemCount) mViewPager.setCurrentItem(next, true)
    }

    /** Whether losing the window focus pauses the video. */
    fun setFocusLossPause(pause: Boolean) {
        focusLossPause = pause
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (focusLossPause && !hasWindowFocus) controller.pausePlayback()
    }

    fun onResume() {
        resumed = true
        blockManager.onResume()
        attached.forEach { it.childManager.onResume() }
        val holder = selectedHolder
        if (holder != null && holder.canAutoPlay()) startPlayback()
    }

    fun onPause() {
        resumed = false
        controller.pausePlayback()
        blockManager.onPause()
        attached.forEach { it.childManager.onPause() }
    }

    private fun release() {
        controller.unbind()
        attached.forEach { it.childManager.onDestroy() }
        attached.clear()
        blockManager.onDestroy()
        selectedHolder = null
        selectedItem = null
    }
}
