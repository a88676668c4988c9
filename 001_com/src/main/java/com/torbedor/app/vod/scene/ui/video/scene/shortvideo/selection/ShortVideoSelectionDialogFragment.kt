package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.SelectionUIOptions

/**
 * The episode picker over a player page: tabs of 30 episodes, a tap jumps to that episode. Its
 * data and taps go to the page's view model named in [SelectionUIOptions].
 */
class ShortVideoSelectionDialogFragment : DialogFragment() {
    private var vm: ShortVideoSelectionDialogVM? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ShortVideoSelectionDialogView(requireContext())
        val owner = parentFragment ?: return view
        val clazz = runCatching { Class.forName(requireArguments().getString(KEY_VM_CLASS).orEmpty()) }.getOrNull()
        @Suppress("UNCHECKED_CAST")
        val vm = clazz?.takeIf { ViewModel::class.java.isAssignableFrom(it) }
            ?.let { ViewModelProvider(owner)[it as Class<ViewModel>] } as? ShortVideoSelectionDialogVM ?: return view
        this.vm = vm
        val order = (vm as? EpisodeDataSource<*>)?.getCurPlayOrder()
        vm.curVideoInfo.observe(viewLifecycleOwner) {
            view.titleView.text = "${it.title} · ${if (it.isComplete) "已完结" else "更新中"} · 共${it.totalCount}集"
        }
        vm.dataOriginal.observe(viewLifecycleOwner) { view.setPages(it, order?.value ?: 1) }
        order?.observe(viewLifecycleOwner) { view.setPages(vm.dataOriginal.value.orEmpty(), it ?: 1) }
        view.onPageSelected = { vm.onSelectionChanged(it) }
        view.onItemClick = {
            vm.onSelectionItemClick(it.playId, it.episode)
            dismissAllowingStateLoss()
        }
        view.titleView.setOnClickListener {
            vm.onClickShortVideoSelectionDialogTitle()
            dismissAllowingStateLoss()
        }
        view.closeView.setOnClickListener {
            vm.onClickShortVideoSelectionDialogClose()
            dismissAllowingStateLoss()
        }
        vm.onSceneViewCreated(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            val height = (resources.displayMetrics.heightPixels * 0.6f).toInt()
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        vm?.onShortVideoSelectionDialogDismiss()
    }

    companion object {
        const val TAG = "com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog"
        private const val KEY_VM_CLASS = "vm_class"
        private const val KEY_SHOW_COLLECT = "show_collect"
        private const val KEY_SHOW_TITLE = "show_title"

        /** Opens the picker over [fragment], fed by its view model of [options]' class. */
        fun newInstanceAndShow(fragment: Fragment, options: SelectionUIOptions): ShortVideoSelectionDialogFragment? {
            if (!fragment.isAdded || fragment.childFragmentManager.isStateSaved) return null
            val dialog = ShortVideoSelectionDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(KEY_VM_CLASS, options.viewModelClass.name)
                putBoolean(KEY_SHOW_COLLECT, options.showCollect)
                putBoolean(KEY_SHOW_TITLE, options.showTitle)
            }
            dialog.show(fragment.childFragmentManager, TAG)
            return dialog
        }
    }
}
