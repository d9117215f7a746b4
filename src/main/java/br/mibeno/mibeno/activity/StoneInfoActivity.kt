/*
 * Shows one stone's details taken from the launching intent (image, definition, colour name and
 * three text paragraphs) and plays a raw-resource video above them that can be switched between
 * inline and fullscreen. onCreate fills the static views and restores the resume window, resume
 * position, fullscreen flag and playing flag from saved state. onResume waits for the container's
 * first layout so prepareVideo can size the player from the measured width, then builds the
 * fullscreen dialog and button. onPause records the player position, releases the player and
 * dismisses the dialog, and onSaveInstanceState persists the four fields, so each pause and resume
 * rebuilds the player from scratch.
 */
package br.mibeno.mibeno.activity

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.mibeno.mibeno.R

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util

import org.jetbrains.anko.startActivity

class StoneInfoActivity : AppCompatActivity() {

    /**
     * Bundle keys for saved state; each one is written in onSaveInstanceState and read back in
     * onCreate for the field of the same meaning.
     */
    private val STATE_RESUME_WINDOW = "resumeWindow"
    private val STATE_RESUME_POSITION = "resumePosition"
    private val STATE_PLAYER_FULLSCREEN = "playerFullscreen"
    private val STATE_PLAYER_IS_PLAYING = "playerIsPlaying"

    /**
     * Passed to seekTo in prepareVideo and refreshed in onPause; with the initial 0 the check
     * against C.INDEX_UNSET passes, so a first start seeks to window 0 at position 0.
     */
    private var mResumeWindow: Int = 0
    private var mResumePosition: Long = 0

    /**
     * A new view is created on each prepareVideo call; it sits either as child 0 of the linear
     * container or inside the fullscreen dialog, never both.
     */
    private var video: PlayerView? = null

    private var mFullScreenDialog: Dialog? = null
    private var mFullScreenIcon: ImageView? = null
    private var mFullScreenButton: FrameLayout? = null

    /**
     * True while the video view is inside the dialog; it survives recreation, so onResume reopens
     * fullscreen when it is set.
     */
    var mExoPlayerFullscreen: Boolean = false
    /**
     * Kept in step by the player listener and used on the next prepareVideo to resume playback
     * automatically.
     */
    var isPlaying: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stone_info)

        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW)
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION)
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN)
            isPlaying = savedInstanceState.getBoolean(STATE_PLAYER_IS_PLAYING)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Meaning of Stone"


        // The intent must carry these extras; textColor is cast to a non-null Int, so a missing
        // value throws here, and stone, text, color and definition are asserted non-null further
        // down.
        val color = intent.extras!!.get ("color") as String?
        val def = intent.extras!!.get ("definition") as String?
        val stone = intent.extras!!.get ("stone") as Int?
        val text = intent.extras!!.get ("text") as ArrayList<String>?
        val textColor = intent.extras!!.get ("textColor") as Int

        val stone_v = findViewById<ImageView>(R.id.stone)
        stone_v.setImageResource(stone!!)
        val def_v = findViewById<TextView>(R.id.def)
        def_v.text = def
        val color_v = findViewById<TextView>(R.id.color)
        color_v.text = color
        val text_1 = findViewById<TextView>(R.id.text_1)
        // Needs at least three entries in text; the first three are joined with a blank line
        // between each.
        text_1.text = text!![0] + "\n\n" + text[1] + "\n\n" + text[2]

        val selectStone = findViewById<ImageView>(R.id.select_stone)
        // Passes the stone on, with " Stone !" appended to the colour, and reads "position" from
        // the extras only when clicked.
        selectStone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity<SelectedStoneActivity>(
                    "stoneImage" to stone,
                    "stoneColor" to color!! + " Stone !",
                    "definition" to def!!,
                    "textColor" to textColor,
                    "position" to intent.extras!!.get("position") as Int
                )
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // The container has zero width until it is laid out, so setup waits for the first global
        // layout; the listener then removes itself so it runs once per resume.
        var listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs = findViewById<LinearLayout>(R.id.linear).viewTreeObserver
                obs.removeOnGlobalLayoutListener(this)

                prepareVideo()
                initFullscreenDialog()
                initFullscreenButton()
                // Reopens the dialog after an earlier pause or recreation left the flag on.
                if (mExoPlayerFullscreen) {
                    openFullscreenDialog()
                }
            }

        }
        findViewById<LinearLayout>(R.id.linear).viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow)
        outState.putLong(STATE_RESUME_POSITION, mResumePosition)
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen)
        outState.putBoolean(STATE_PLAYER_IS_PLAYING, isPlaying)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds a fresh player and view, loads the raw video named by the "video" extra, sizes the
     * view from the container, inserts it at index 0, then restores position and play state.
     */
    fun prepareVideo() {
        val player = SimpleExoPlayer.Builder(this).build()
        // Drops the view left by an earlier resume so the container never holds two players.
        if (findViewById<LinearLayout>(R.id.linear).getChildAt(0) is PlayerView) {
            findViewById<LinearLayout>(R.id.linear).removeViewAt(0)
        }
        video = PlayerView(this)
        video!!.player = player
        val dataSource = RawResourceDataSource(this)

        val videoRes = intent.extras!!.get ("video") as Int
        val uri = RawResourceDataSource.buildRawResourceUri(videoRes)

        // The source is opened up front so that its uri is available to the media source
        val dataSpec = DataSpec(uri)
        try {
            // The factory hands back this same instance every time, and the media source opens it
            // again, so it is closed once its uri has been read.
            dataSource.open(dataSpec)

            val dataSourceFactory = DataSource.Factory {
                dataSource
            }

            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(dataSource.uri)
            dataSource.close()

            val textUri = Uri.parse("https://media.example/html5test/webvtt/upc-video-subtitles-en.vtt")
            val textFormat = Format.createTextSampleFormat(
                null,
                MimeTypes.TEXT_VTT,
                Format.NO_VALUE,
                "en"
            )
            val bandwidthMeter = DefaultBandwidthMeter()
            val textFactory = DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "Mibeno"),
                bandwidthMeter
            )
            // The single progressive source is wrapped in a MergingMediaSource before preparing.
            player.prepare(MergingMediaSource(mediaSource))
        } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace()
        }

        if (video != null) {
            // Width is the container width minus twice the start padding, and height is 0.56 of
            // that; for example 1000 px with 20 px padding gives 960 by 537.
            val width = findViewById<LinearLayout>(R.id.linear).width - findViewById<LinearLayout>(R.id.linear).paddingStart * 2
            val height = ((findViewById<LinearLayout>(R.id.linear).width - findViewById<LinearLayout>(R.id.linear).paddingStart * 2) * (0.56)).toInt()
            video!!.layoutParams = LinearLayout.LayoutParams(width, height)
        }

        findViewById<LinearLayout>(R.id.linear).addView(video, 0)

        // The position stored by onPause is applied before any playback starts.
        if (mResumeWindow != C.INDEX_UNSET) {
            video?.player?.seekTo(mResumeWindow, mResumePosition)
        }

        if (isPlaying) {
            video?.player?.playWhenReady = true
        }

        video?.player?.addListener(object: Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Counts as playing only when the player is ready and set to play, so buffering or
                // a user pause reads as false.
                isPlaying = playWhenReady && playbackState == Player.STATE_READY
            }

        })
    }

    override fun onPause() {
        super.onPause()
        if (video != null) {
            if (video!!.player != null) {
                mResumeWindow = video?.player?.currentWindowIndex!!
                // Negative positions are clamped to zero before being stored.
                mResumePosition = Math.max(0, video?.player?.contentPosition!!)
                // The player is released on each pause; prepareVideo creates a new one on resume.
                video!!.player.release()
            }
        }

        // The dialog is dismissed without clearing the fullscreen flag, so the next resume reopens
        // it with the new view.
        if (mFullScreenDialog != null)
            mFullScreenDialog!!.dismiss()
    }

    private fun initFullscreenDialog() {
        // Back in fullscreen first moves the video back inline, then lets the dialog's default
        // back handling proceed.
        mFullScreenDialog = object : Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen){
            override fun onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog()
                super.onBackPressed()
            }
        }
    }

    /**
     * The view must first leave its current parent before it can be added to the dialog, where it
     * fills the screen; the icon switches to the shrink image.
     */
    private fun openFullscreenDialog() {
        (video?.parent as ViewGroup).removeView(video)
        mFullScreenDialog?.addContentView(video, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        mFullScreenIcon?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink))
        mExoPlayerFullscreen = true
        mFullScreenDialog?.show()
    }

    private fun initFullscreenButton() {
        // The controls are looked up by id inside the player's controller; if they are absent the
        // fields stay null and no toggle is wired.
        var controlView = video?.findViewById<PlayerControlView>(R.id.exo_controller)
        mFullScreenIcon = controlView?.findViewById(R.id.exo_fullscreen_icon)
        mFullScreenButton = controlView?.findViewById(R.id.exo_fullscreen_button)

        mFullScreenButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog()
                else
                    closeFullscreenDialog()
            }
        })
    }

    /**
     * Puts the view back at index 0 of the container using the same width and 0.56 height rule as
     * prepareVideo, then hides the dialog and restores the expand icon.
     */
    private fun closeFullscreenDialog() {
        (video?.parent as ViewGroup).removeView(video)
        video?.layoutParams = LinearLayout.LayoutParams(
            findViewById<LinearLayout>(R.id.linear).width - findViewById<LinearLayout>(R.id.linear).paddingStart * 2,
            ((findViewById<LinearLayout>(R.id.linear).width - findViewById<LinearLayout>(R.id.linear).paddingStart * 2) * (0.56)).toInt()
        )
        findViewById<LinearLayout>(R.id.linear).addView(video, 0)

        mExoPlayerFullscreen = false
        mFullScreenDialog?.dismiss()
        mFullScreenIcon?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand))
    }

    /**
     * Every menu item, including the toolbar's up arrow, is handled as a back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
