/*
 * Starts the app against the test backend, lets the main looper run, then prints every visible
 * text and writes a screenshot, optionally again after tapping a privacy answer. launch reads
 * startApp.privacy to choose what to do. settle advances the looper. show gathers texts from the
 * activity and any showing dialog, and writePng then draws both into one image. The server is
 * stopped in finally, so a failed launch still shuts it down.
 */
package com.torbedor.app.shortvideo

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the stand-in server, then the app as a launcher would: EvaApplication, then MainActivity with the launcher intent.
 * Runs only with -DstartApp=true. With -DstartApp.privacy=agree (or disagree) it answers the
 * privacy dialog; with -DstartApp.privacy=agreed privacy counts as agreed before the start. It prints the texts on screen and writes target/screens/start*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Without the property the test is skipped rather than failed.
        assumeTrue("run with -DstartApp=true", java.lang.Boolean.getBoolean("startApp"))
        val server = TestBackend.start()
        try {
            launch()
        } finally {
            server.stop()
        }
    }

    private fun launch() {
        val answer = System.getProperty("startApp.privacy", "")
        // With agreed, consent is set before the activity exists, so no dialog is expected. With
        // agree or disagree, the dialog is tapped after the first screen is captured.
        if (answer == "agreed") IPrivacyProvider.insOrNull()!!.run {
            setPrivacyAgreed(true)
            setNetworkAllowed(true)
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.torbedor.app.shortvideo", MainActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = controller.get()
        settle()
        show(activity.window.decorView, "start")

        val dialog = ShadowDialog.getLatestDialog()
        if ((answer == "agree" || answer == "disagree") && dialog != null && dialog.isShowing) {
            val wanted = if (answer == "agree") "同意" else "不同意"
            // The button is found by its label in the dialog's view tree, and first throws if no
            // button has that label.
            val button = allViews(dialog.window!!.decorView).filterIsInstance<Button>().first { it.text.toString() == wanted }
            println("== tap \"$wanted\"")
            button.performClick()
            settle()
            println("== MainActivity finishing: ${activity.isFinishing}")
            show(activity.window.decorView, "start-$answer")
        }
    }

    private fun settle() {
        // Advances the looper clock 500 ms in all, running the tasks due in that span.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    private fun show(activityDecor: View, name: String) {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== screen: $name")
        texts(activityDecor).forEach { println("  $it") }
        dialog?.let { d ->
            println("  -- dialog --")
            texts(d.window!!.decorView).forEach { println("  $it") }
        }
        writePng(activityDecor, dialog, name)
    }

    private fun texts(root: View): List<String> =
        allViews(root).filter { it is TextView && it.isShown && it.text.isNotBlank() && it.getGlobalVisibleRect(Rect()) }
            .map { (it as TextView).text.toString().replace("\n", " ") }

    private fun allViews(root: View): List<View> {
        val out = ArrayList<View>()
        // Depth-first, with each parent before its children.
        fun walk(v: View) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun writePng(decor: View, dialog: Dialog?, name: String) {
        // Uses 1080 by 1920 when the decor view has not been laid out with a size.
        val w = decor.width.takeIf { it > 0 } ?: 1080
        val h = decor.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawARGB(0x80, 0, 0, 0)
            canvas.save()
            canvas.translate(((w - d.width) / 2).toFloat(), ((h - d.height) / 2).toFloat())
            d.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        // Creates target/screens under the working directory if it does not exist yet.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== wrote ${file.absolutePath}")
    }
}
