/*
 * Shows all seven stones in a swipeable ViewPager, opened on the stone the caller picked.
 * createList builds one StoneInfo per stone from a drawable, a name, a definition, three bullet
 * lines, a raw video and a color resource. It adds the stones in a fixed order and hands the list
 * to ViewPagerAdapter. The position extra from MainActivity then selects the starting page. The
 * list order black, green, light blue, yellow, purple, blue, red must therefore stay in step with
 * the positions 0 to 6 sent there.
 */
package br.mibeno.mibeno.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import br.mibeno.mibeno.R
import br.mibeno.mibeno.class_.StoneInfo
import br.mibeno.mibeno.util.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_selected_stone.*

class SelectedStoneActivity : AppCompatActivity() {

    // Filled once by createList and given to the adapter; an index in this list is the page number
    // that the position extra refers to.
    private val list = ArrayList<StoneInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_stone)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Sharing the Stone"

        // createList must run after setContentView, since it reaches viewPager in the inflated
        // layout and reads the position extra from the intent.
        createList()
        // The extras are read and type-checked, but not otherwise used here
        val stoneImage = intent.extras?.get("stoneImage") as Int
        val stoneColor = intent.extras!!.get("stoneColor") as String
        var def = intent.extras!!.get("definition") as String
        val textColor = intent.extras!!.get("textColor") as Int
    }

    // Home-as-up is enabled in onCreate, so the Up arrow arrives here and finishes the screen like
    // Back; any other item does the same.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    // Builds each stone with six arguments, one more than MainActivity's info buttons pass; the
    // extra last argument is the stone's color resource.
    private fun createList() {
        // The empty third string keeps this two-bullet list at three entries, matching the green
        // and light blue lists.
        var black = StoneInfo(
            R.drawable.black_stone_2,
            "Black",
            "Leadership",
            arrayListOf(
                "• Taking responsibility for the team’s final results.",
                "• Holding team members responsible for completing work that needs to be done.", ""
            ),
            R.raw.blackstone,
            R.color.black_stone_color
        )
        var green = StoneInfo(
            R.drawable.green_stone_2,
            "Green",
            "Unanimous Focus on a Common Goal",
            arrayListOf(
                "• Making sure all team members clearly understand the team’s goals. ",
                "• Making sure no energy is wasted on things that do not directly impact the team’s goals. ",
                "• Understanding why the goal is important."
            ),
            R.raw.greenstone,
            R.color.green_stone_color
        )
        var lightBlue = StoneInfo(
            R.drawable.light_blue_stone_2,
            "Light Blue",
            "Clearly Defined Roles for Subgroups",
            arrayListOf(
                "• Creating subgroups (i.e. smaller teams) within the larger team to work on specific tasks that need to be done. ",
                "• Making sure each subgroup has a leader. ",
                "• Making sure all subgroups work to the benefit of the larger team."
            ),
            R.raw.lightbluestone,
            R.color.lightBlue_stone_color
        )
        var yellow = StoneInfo(
            R.drawable.yellow_stone_2,
            "Yellow",
            "Shared Resources",
            arrayListOf(
                "• Providing team members access to available resources, both “hard” (e.g.money) and “soft” (e.g. ideas).",
                "• Making sure all available resources are appropriately shared within the team.", ""
            ),
            R.raw.yellowstone,
            R.color.yellow_stone_color
        )
        var purple = StoneInfo(
            R.drawable.purple_stone_2,
            "Purple",
            "Effective and Frequent Communication",
            arrayListOf(
                "• Effectively communicating within the team what others need to know.",
                "• Providing information in a timely, relevant manner.", ""
            ),
            R.raw.purplestone,
            R.color.purple_stone_color
        )
        var blue = StoneInfo(
            R.drawable.blue_stone_2,
            "Blue",
            "Consistent, United and Enthusiastic Effort",
            arrayListOf(
                "• Ensuring all team members are fully and personally committed to the team meeting its goals.",
                "• Bringing personal enthusiasm to the team, not just talent.", ""
            ),
            R.raw.bluestone,
            R.color.blue_stone_color
        )
        var red = StoneInfo(
            R.drawable.red_stone_2,
            "Red",
            "Periodic and Temporary Suppression of the Ego",
            arrayListOf(
                "• Keeping personal ego under control.",
                "• Encouraging others to express themselves frequently, and appropriately on how the team can best deliver on its objectives.",
                ""
            ),
            R.raw.redstone,
            R.color.red_stone_color
        )
        // Add order fixes the page indices: black 0, green 1, light blue 2, yellow 3, purple 4,
        // blue 5, red 6, the same numbers MainActivity sends as position.
        list.add(black)
        list.add(green)
        list.add(lightBlue)
        list.add(yellow)
        list.add(purple)
        list.add(blue)
        list.add(red)

        // The adapter is set before currentItem because a ViewPager with no adapter ignores the
        // request to change page; for example, position 4 then opens on purple.
        viewPager.adapter = ViewPagerAdapter(this, list)
        // A missing position extra makes this cast fail and the screen crash during onCreate.
        viewPager.currentItem = intent.extras?.get("position") as Int
    }
}
