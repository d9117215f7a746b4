/*
 * Robolectric tests of the home, sharing and meaning screens, with top-level helpers that
 * VideoTest in the same package also uses. STONES holds the expected data in home-screen order,
 * and a stone's index is its pager position. Robolectric records started intents instead of
 * launching them, so each test taps a control with tap and then builds the started screen with
 * opened. The tests then check titles, texts, colours, drawables and intent extras.
 */
package br.mibeno.mibeno.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.mibeno.mibeno.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

/**
 * name is the prefix of the home ids (name + "_stone_bt" or "_stone_info"). color and definition
 * are the expected texts. image, colorRes and video are resource ids compared with the drawable,
 * the text colour and the intent extras.
 */
class Stone(val name: String, val color: String, val definition: String, val image: Int, val colorRes: Int, val video: Int)

/**
 * The order is what the position checks rely on. For example, purple is at index 4 and blue at
 * index 5, as asserted below.
 */
val STONES = listOf(
    Stone("black", "Black", "Leadership", R.drawable.black_stone_2, R.color.black_stone_color, R.raw.blackstone),
    Stone("green", "Green", "Unanimous Focus on a Common Goal", R.drawable.green_stone_2, R.color.green_stone_color, R.raw.greenstone),
    Stone("light_blue", "Light Blue", "Clearly Defined Roles for Subgroups", R.drawable.light_blue_stone_2, R.color.lightBlue_stone_color, R.raw.lightbluestone),
    Stone("yellow", "Yellow", "Shared Resources", R.drawable.yellow_stone_2, R.color.yellow_stone_color, R.raw.yellowstone),
    Stone("purple", "Purple", "Effective and Frequent Communication", R.drawable.purple_stone_2, R.color.purple_stone_color, R.raw.purplestone),
    Stone("blue", "Blue", "Consistent, United and Enthusiastic Effort", R.drawable.blue_stone_2, R.color.blue_stone_color, R.raw.bluestone),
    Stone("red", "Red", "Periodic and Temporary Suppression of the Ego", R.drawable.red_stone_2, R.color.red_stone_color, R.raw.redstone)
)

/**
 * setup takes the activity through create, start and resume to visible, so its views exist for tap
 * and view.
 */
fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * An unknown name gives id 0, and a view that is not found fails here, because the non-null return
 * type checks the platform value.
 */
fun Activity.view(name: String): View = findViewById(resources.getIdentifier(name, "id", packageName))

fun Activity.tap(name: String) = view(name).performClick()

/** Opens, as the phone would, the activity that [from] has just started. */
fun <T : Activity> opened(from: Activity, type: Class<T>): ActivityController<T> {
    /**
     * Reading the intent removes it from the shadow's queue, so each started activity can be
     * opened only once.
     */
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().also { idle() }
}

/**
 * This runs every task that is due now on the paused main looper, without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun title(activity: Activity) = (activity as AppCompatActivity).supportActionBar!!.title

/**
 * This is the resource id that Robolectric recorded when the ImageView's drawable was created.
 */
fun ImageView.resource() = shadowOf(drawable).createdFromResId

/** The pager's page that is on screen. */
fun SelectedStoneActivity.page(): View {
    val pager = findViewById<ViewPager>(R.id.viewPager)
    // The page on screen is the child whose left edge equals the pager's scrollX. single throws if
    // none or several match, for example before layout.
    return (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
}

@RunWith(RobolectricTestRunner::class)
class StonesTest {
    @Test
    fun homeShowsTheSevenStonesAndTheirControls() {
        val home = home()
        assertEquals("Select a Stone", title(home))
        // 7 stones times 2 controls gives 14 visibility checks.
        for (stone in STONES) for (control in listOf("_stone_bt", "_stone_info")) {
            assertTrue(home.view(stone.name + control).isShown)
        }
    }

    @Test
    fun stoneButtonOpensSharingOnItsPage() {
        val home = home()
        // The same home is tapped seven times. Each tap queues one intent and opened takes it, so
        // each check reads the intent its own tap produced.
        STONES.forEachIndexed { position, stone ->
            home.tap(stone.name + "_stone_bt")
            val sharing = opened(home, SelectedStoneActivity::class.java).get()
            assertEquals("Sharing the Stone", title(sharing))
            // The pager must open on the tapped stone's index in STONES.
            assertEquals(position, sharing.findViewById<ViewPager>(R.id.viewPager).currentItem)
        }
    }

    @Test
    fun pagesShowEachStoneInOrder() {
        val home = home()
        home.tap("black_stone_bt")
        val sharing = opened(home, SelectedStoneActivity::class.java).get()
        val pager = sharing.findViewById<ViewPager>(R.id.viewPager)
        STONES.forEachIndexed { position, stone ->
            pager.setCurrentItem(position, false)
            idle()
            val color = sharing.page().findViewById<TextView>(R.id.selected_stone_color)
            assertEquals(stone.color, color.text)
            assertEquals(sharing.resources.getColor(stone.colorRes), color.currentTextColor)
            assertEquals(stone.definition, sharing.page().findViewById<TextView>(R.id.selected_stone_def).text)
            // page() is looked up again after each setCurrentItem because the child on screen
            // changes.
            assertEquals(stone.image, sharing.page().findViewById<ImageView>(R.id.selected_stone_image).resource())
        }
        // Back on the first page, the pages paged away from are gone: only it and its neighbour stay.
        pager.setCurrentItem(0, false)
        idle()
        assertEquals(2, pager.childCount)
    }

    @Test
    fun pageBackOpensAFreshHome() {
        val home = home()
        home.tap("green_stone_bt")
        val sharing = opened(home, SelectedStoneActivity::class.java).get()
        sharing.page().findViewById<View>(R.id.back).performClick()
        val intent = shadowOf(sharing).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The flags are compared exactly, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    @Test
    fun pageMeaningOpensMeaningOfThatStone() {
        val home = home()
        home.tap("purple_stone_bt")
        val sharing = opened(home, SelectedStoneActivity::class.java).get()
        sharing.page().findViewById<View>(R.id.meaning_stone).performClick()
        val meaning = opened(sharing, StoneInfoActivity::class.java).get()
        assertEquals("Meaning of Stone", title(meaning))
        assertEquals("Purple", meaning.findViewById<TextView>(R.id.color).text)
        assertEquals(R.raw.purplestone, meaning.intent.getIntExtra("video", 0))
        // 4 is purple's index in STONES.
        assertEquals(4, meaning.intent.getIntExtra("position", -1))
    }

    @Test
    fun infoControlOpensMeaningWithImageColourDefinitionAndBullets() {
        val home = home()
        for (stone in STONES) {
            home.tap(stone.name + "_stone_info")
            val meaning = opened(home, StoneInfoActivity::class.java).get()
            assertEquals("Meaning of Stone", title(meaning))
            assertEquals(stone.image, meaning.findViewById<ImageView>(R.id.stone).resource())
            assertEquals(stone.color, meaning.findViewById<TextView>(R.id.color).text)
            assertEquals(stone.definition, meaning.findViewById<TextView>(R.id.def).text)
            // The bullet text must split on blank lines into exactly three parts, and the first
            // two must start with a bullet.
            val bullets = meaning.findViewById<TextView>(R.id.text_1).text.split("\n\n")
            assertEquals(3, bullets.size)
            assertTrue(bullets[0].startsWith("• ") && bullets[1].startsWith("• "))
            // Only the extras are checked here, not playback.
            assertEquals(stone.video, meaning.intent.getIntExtra("video", 0))
            assertEquals(stone.colorRes, meaning.intent.getIntExtra("textColor", 0))
        }
    }

    @Test
    fun selectStoneOpensSharingOnThatStone() {
        val home = home()
        home.tap("blue_stone_info")
        val meaning = opened(home, StoneInfoActivity::class.java).get()
        meaning.tap("select_stone")
        val sharing = opened(meaning, SelectedStoneActivity::class.java).get()
        // 5 is blue's index, so the meaning screen must pass the stone's position on to the
        // sharing screen.
        assertEquals(5, sharing.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Blue", sharing.page().findViewById<TextView>(R.id.selected_stone_color).text)
    }

    @Test
    fun upGoesBackOnEachScreen() {
        val home = home()
        home.tap("red_stone_bt")
        val sharing = opened(home, SelectedStoneActivity::class.java).get()
        // home is still alive after sharing opened, so it is tapped again to open the meaning
        // screen alongside it.
        home.tap("red_stone_info")
        val meaning = opened(home, StoneInfoActivity::class.java).get()
        for (screen in listOf(home, sharing, meaning)) {
            // android.R.id.home is the Up item's id, and each of the three screens must finish
            // itself on it, home included.
            screen.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            assertTrue(screen.isFinishing)
        }
    }
}
