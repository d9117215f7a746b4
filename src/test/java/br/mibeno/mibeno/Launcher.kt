/*
 * Runs the app under Robolectric by a scripted list of taps and keeps its own stack of activity
 * controllers, so that each started or finished activity goes through its lifecycle in the order a
 * phone uses. start opens the launch intent. For each tap it acts on the showing dialog or on the
 * top activity, runs the looper, then follows any activity started or finished and reports the
 * screen. Only open and follow change the stack. Because top reads its last entry, show checks for
 * an empty stack before it uses top.
 */
package br.mibeno.mibeno

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start: does the phone's part. Launches the app's launcher activity, then taps each word of -Dtaps in turn
 * (a view id name, BACK or SWIPE), following what each tap opens or finishes, and prints and saves every screen.
 * Run as: mvn -q test -Dtest=Launcher -Dtaps=black_stone_info,exo_fullscreen_button
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    /**
     * Controllers from oldest to newest, and the last one is in front. open adds entries and
     * removes them all on CLEAR_TASK, and follow pops the ones that are finishing.
     */
    private val tasks = ArrayList<ActivityController<out Activity>>()
    /**
     * This is read again on every use, and it throws once tasks is empty.
     */
    private val top get() = tasks.last().get()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent's component names the class that open loads by reflection, and the !!
        // fails the run if the package declares no launcher activity.
        open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        show(0, "start")
        // A missing taps property splits to a single empty word, which the filter drops, so only
        // step 0 is shown. Example: "a,,BACK" gives the taps a and BACK at indices 0 and 1, saved
        // as steps 1 and 2.
        System.getProperty("taps", "").split(',').filter { it.isNotBlank() }.forEachIndexed { i, tap ->
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            // A showing dialog gets the tap before the activity: BACK closes it, and an id is
            // looked for only inside its window.
            when (tap) {
                "BACK" -> if (dialog != null) dialog.onBackPressed() else top.onBackPressed()
                "SWIPE" -> (find(top.window.decorView) { it is ViewPager } as ViewPager).let { it.setCurrentItem(it.currentItem + 1, false) }
                else -> {
                    val id = top.resources.getIdentifier(tap, "id", top.packageName)
                    // Requiring a visible rect skips views with the same id that are hidden or off
                    // screen, such as pager pages not in view. The first match in depth-first
                    // order is clicked.
                    find((dialog?.window ?: top.window).decorView) { it.id == id && it.getGlobalVisibleRect(Rect()) }!!.performClick()
                }
            }
            // Posted work must run before follow reads nextStartedActivity, and follow must run
            // before show so the new front screen is the one reported.
            idle()
            follow()
            show(i + 1, tap)
        }
    }

    private fun open(intent: Intent) {
        // A CLEAR_TASK intent tears down the whole stack first: the front is paused and stopped,
        // then every controller is destroyed.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            tasks.last().pause().stop()
            tasks.forEach { it.destroy() }
            tasks.clear()
        }
        // This keeps the phone's order: the old front pauses, the new activity is set up to
        // resumed, and only then is the old one stopped.
        tasks.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        tasks.add(Robolectric.buildActivity(type, intent).setup())
        if (tasks.size > 1) tasks[tasks.size - 2].stop()
        idle()
    }

    private fun follow() {
        // nextStartedActivity hands over one queued intent, so at most one activity opens per tap.
        // The loop then unwinds finishing activities one after another.
        shadowOf(top).nextStartedActivity?.let { open(it) }
        while (top.isFinishing) {
            tasks.removeAt(tasks.size - 1).pause().stop().destroy()
            // When the last activity finishes, the app has closed, and show prints that instead of
            // reading top.
            if (tasks.isEmpty()) return
            tasks.last().restart().resume()
            top.window.decorView.requestLayout() // the phone lays out a window that shows again
            idle()
        }
    }

    /**
     * 50 rounds of 20 ms move the main looper's clock 1 s on, and the 5 ms sleeps let 250 ms of
     * real time pass for work done off the main thread.
     */
    private fun idle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }

    /**
     * This is a pre-order, depth-first search that returns the first view match accepts. show
     * passes a match that is always false, so it simply visits every view.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    private fun show(step: Int, tap: String) {
        if (tasks.isEmpty()) return println("[$step $tap] the app has closed")
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = (dialog?.window ?: top.window).decorView
        // The top activity must be an AppCompatActivity, or this cast throws.
        println("[$step $tap] ${top.javaClass.simpleName}: ${(top as AppCompatActivity).supportActionBar?.title}" +
                if (dialog != null) " (fullscreen dialog)" else "")
        find(root) { view ->
            val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.toString().orEmpty()
            // A view is listed only when it is shown and on screen and has text, or is a clickable
            // view with a resource name. Newlines become " / " so each view fits on one line.
            if (view.isShown && view.getGlobalVisibleRect(Rect()) && (text.isNotEmpty() || name != null && view.isClickable))
                println("  ${name ?: "-"}" + if (text.isNotEmpty()) ": " + text.replace("\n", " / ") else "")
            false
        }
        // A window that has not been laid out has width 0, and createBitmap rejects a zero size,
        // so no picture is saved.
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Example: step 3 with tap BACK is saved as target/screens/03-BACK.png, and a later run
        // overwrites the same names.
        val file = File("target/screens/%02d-%s.png".format(step, tap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
