/*
 * Tests the ExoPlayer video on the meaning screen: its size and source, resuming after recreation,
 * moving into a fullscreen dialog and back, surviving a stop and restart, and a "video" extra of
 * 0. Screens are built with the StonesTest helpers. Because the player prepares asynchronously,
 * untilReady alternates looper time and real sleeps until it reports ready.
 */
package br.mibeno.mibeno.activity

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.mibeno.mibeno.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * This returns the controller, not the activity, so tests can pause, recreate or restart the
     * screen.
     */
    private fun meaning(stone: String): ActivityController<StoneInfoActivity> {
        val home = home()
        home.tap(stone + "_stone_info")
        return opened(home, StoneInfoActivity::class.java)
    }

    private fun linear(screen: ActivityController<StoneInfoActivity>) = screen.get().findViewById<LinearLayout>(R.id.linear)

    /**
     * Inline, the player view is expected as the first child of linear, which is where the
     * fullscreen test checks that it returns.
     */
    private fun video(screen: ActivityController<StoneInfoActivity>) = linear(screen).getChildAt(0) as PlayerView

    /**
     * This runs at most 300 rounds of 10 ms of looper time plus a 10 ms sleep, and does no work
     * once the player is ready. It never fails by itself, so callers assert the state.
     */
    private fun untilReady(video: PlayerView) = repeat(300) {
        if (video.player.playbackState != Player.STATE_READY) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun fullscreenIcon(window: View) = window.findViewById<ImageView>(R.id.exo_fullscreen_icon).resource()

    @Test
    fun videoPlaysAtTheTopAndResumesWhereItWasLeft() {
        val screen = meaning("green")
        val linear = linear(screen)
        val video = video(screen)
        // Example: a width of 1080 with padding 32 gives 1016, and an expected height of (1016 *
        // 0.56).toInt() = 568. Padding is assumed equal on both sides.
        val width = linear.width - linear.paddingStart * 2
        assertTrue(width > 0)
        assertEquals(width, video.layoutParams.width)
        assertEquals((width * 0.56).toInt(), video.layoutParams.height)
        val player = video.player
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.greenstone), player.currentMediaItem!!.playbackProperties!!.uri)
        untilReady(video)
        assertEquals(Player.STATE_READY, player.playbackState)

        // Seeking to 400 ms and playing makes the position greater than 0 before the pause.
        player.playWhenReady = true
        player.seekTo(400)
        untilReady(video)
        // After pause the player must be IDLE. The position read afterwards is the one the
        // recreated screen must resume from or pass.
        screen.pause()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        val position = player.contentPosition
        // recreate swaps in a new activity, and video(screen) reads through the controller, so it
        // finds that activity's new PlayerView.
        screen.recreate()
        idle()
        val again = video(screen)
        assertNotSame(video, again)
        assertTrue(position > 0 && again.player.contentPosition >= position) // it plays on from there
        assertTrue(again.player.playWhenReady)
    }

    @Test
    fun fullscreenButtonMovesTheVideoIntoADialogAndBack() {
        val screen = meaning("yellow")
        val video = video(screen)
        val button = video.findViewById<View>(R.id.exo_fullscreen_button)
        // The first click must show a dialog, take the video out of linear and switch the icon to
        // shrink. The second click reverses this, and the third is undone by Back on the dialog.
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(video.parent !== linear(screen))
        assertEquals(R.drawable.ic_fullscreen_skrink, fullscreenIcon(video))

        button.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(video, linear(screen).getChildAt(0))
        assertEquals(R.drawable.ic_fullscreen_expand, fullscreenIcon(video))

        button.performClick()
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertEquals(video, linear(screen).getChildAt(0))
    }

    @Test
    fun videoSurvivesRecreationAndResumeAndABadVideoId() {
        val screen = meaning("red")
        // Going fullscreen before recreate means the new activity must show the dialog again, so
        // the icon is looked up in the dialog's window.
        video(screen).findViewById<View>(R.id.exo_fullscreen_button).performClick()
        screen.recreate()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.drawable.ic_fullscreen_skrink, fullscreenIcon(ShadowDialog.getLatestDialog().window!!.decorView))

        val inline = meaning("blue")
        val first = video(inline)
        // A full stop and restart cycle, followed by a new layout pass like the one a phone runs
        // for a window that shows again.
        inline.pause().stop().restart().resume()
        linear(inline).requestLayout()
        idle()
        // Exactly one PlayerView must remain, so the restart must replace the old one rather than
        // add a second.
        assertEquals(1, (0 until linear(inline).childCount).count { linear(inline).getChildAt(it) is PlayerView })
        assertNotSame(first, video(inline))

        val home = home()
        home.tap("black_stone_info")
        // The intent that home queued is taken and its "video" extra set to 0. The screen must
        // still show its colour text and a player with no media item.
        val intent = shadowOf(home).nextStartedActivity.putExtra("video", 0)
        val broken = Robolectric.buildActivity(StoneInfoActivity::class.java, intent).setup()
        idle()
        assertEquals("Black", broken.get().findViewById<TextView>(R.id.color).text)
        assertNull(video(broken).player.currentMediaItem)
    }
}
