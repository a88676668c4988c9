/*
 * Shows the episode picker as a bottom dialog over the fragment passed to newInstanceAndShow,
 * which becomes its parent fragment. The options go in as arguments and are read back on each
 * access. The view model is looked up by class in the parent fragment's ViewModelProvider, so the
 * dialog and the player page share one instance. In onViewCreated, that view model's LiveData
 * feeds the panel, and the panel's taps go back to it. Choosing an episode, closing, or tapping
 * the title (when enabled) reports to the view model first and then dismisses. onDismiss then
 * reports the dismissal too.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.SelectionUIOptions

/**
 * The episode picker, shown over a player page (its parent fragment), whose view model of
 * [SelectionUIOptions.vmClass] supplies the play and its episodes and hears the taps.
 */
class ShortVideoSelectionDialogFragment : DialogFragment() {
    /**
     * Rebuilt from the arguments on every access, so the options survive recreation. It is null
     * when there are no arguments or the class name can't be loaded.
     */
    @Suppress("UNCHECKED_CAST")
    private val options: SelectionUIOptions?
        get() {
            val args = arguments ?: return null
            // A missing name becomes "", which Class.forName rejects; runCatching turns that
            // failure, like any other, into null.
            val clazz = runCatching { Class.forName(args.getString(ARG_VM_CLASS).orEmpty()) }.getOrNull() ?: return null
            return SelectionUIOptions(clazz as Class<out ViewModel>, args.getBoolean(ARG_SHOW_COLLECT), args.getBoolean(ARG_TITLE_CLICKABLE))
        }

    /**
     * Resolved anew on each access. It is null when the dialog has no parent fragment, no loadable
     * options, or a view model class that doesn't implement ShortVideoSelectionDialogVM.
     */
    private val vm: ShortVideoSelectionDialogVM?
        get() {
            val owner = parentFragment ?: return null
            val clazz = options?.vmClass ?: return null
            return ViewModelProvider(owner).get(clazz) as? ShortVideoSelectionDialogVM
        }

    /**
     * A transparent window background lets the panel's own rounded background show at the corners.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window is set up here, in onStart, to sit at the bottom, span the full
        // width and be as tall as the panel.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ShortVideoSelectionDialogView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val panel = view as ShortVideoSelectionDialogView
        // Without a view model there is nothing to show, so the dialog closes at once and the
        // wiring below is skipped.
        val vm = vm ?: run { dismissAllowingStateLoss(); return }
        val opts = options
        panel.collectView.visibility = if (opts?.showCollect == true) View.VISIBLE else View.GONE
        // A null play info leaves the title and state as they were.
        vm.curVideoInfo.observe(viewLifecycleOwner) { it?.let { info -> panel.setPlay(info.name, info.isComplete, info.count) } }
        vm.dataOriginal.observe(viewLifecycleOwner) { panel.setPages(it.orEmpty()) }
        // A null order becomes 0, which setCurrentOrder treats as "no episode playing" and only
        // redraws the grid.
        vm.getCurPlayOrder().observe(viewLifecycleOwner) { panel.setCurrentOrder(it ?: 0) }
        panel.onTabSelected = { vm.onSelectionChanged(it) }
        // The view model hears the chosen play id and episode number before the dialog goes away.
        panel.onEpisodeClick = { item ->
            vm.onSelectionItemClick(item.playId, item.episode)
            dismissAllowingStateLoss()
        }
        panel.closeView.setOnClickListener {
            vm.onClickShortVideoSelectionDialogClose()
            dismissAllowingStateLoss()
        }
        panel.collectView.setOnClickListener { vm.onClickShortVideoSelectionDialogCollect() }
        // The title gets a listener only when titleClickable is set; otherwise tapping it does
        // nothing.
        if (opts?.titleClickable == true) panel.titleView.setOnClickListener {
            vm.onClickShortVideoSelectionDialogTitle()
            dismissAllowingStateLoss()
        }
        // Called last, so the view model gets the panel with every listener already in place.
        vm.onSceneViewCreated(panel)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This also runs after each dismissAllowingStateLoss above, so a close, episode or title
        // tap is followed by this dismiss report. It is skipped if the view model can no longer be
        // resolved.
        vm?.onShortVideoSelectionDialogDismiss()
    }

    companion object {
        const val TAG = "com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog"

        /** Shows the picker over [fragment], whose view model of [options]' class feeds it. */
        fun newInstanceAndShow(fragment: Fragment, options: SelectionUIOptions): ShortVideoSelectionDialogFragment =
            ShortVideoSelectionDialogFragment().also {
                // Only the class name and two flags go into the Bundle; the options getter
                // rebuilds them from these keys.
                it.arguments = Bundle().apply {
                    putString(ARG_VM_CLASS, options.vmClass.name)
                    putBoolean(ARG_SHOW_COLLECT, options.showCollect)
                    putBoolean(ARG_TITLE_CLICKABLE, options.titleClickable)
                }
                // Showing through the given fragment's childFragmentManager is what makes that
                // fragment the parentFragment the vm getter needs.
                it.show(fragment.childFragmentManager, TAG)
            }

        private const val ARG_VM_CLASS = "vm_class"
        private const val ARG_SHOW_COLLECT = "show_collect"
        private const val ARG_TITLE_CLICKABLE = "title_clickable"
    }
}
