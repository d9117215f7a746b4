/*
 * Shows the stone selection screen and sends each tap to one of two detail screens. Every stone
 * has a pair of buttons. The one ending in _bt calls startSelectedStone with the stone's image,
 * definition, label, color and video resources. The one ending in _info builds a StoneInfo from
 * its bullet lines and passes it to startStoneInfo. Both helpers pack their arguments into Intent
 * extras through Anko's startActivity, so the string keys must match what StoneInfoActivity and
 * SelectedStoneActivity read. The position argument runs from 0 for black to 6 for red, following
 * the order in which SelectedStoneActivity fills its pager list.
 */
package br.mibeno.mibeno.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import br.mibeno.mibeno.R
import br.mibeno.mibeno.class_.StoneInfo

import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity() {

    /**
     * Shared by every info listener: each tap replaces this list with the tapped stone's bullet
     * lines just before they are wrapped in a StoneInfo.
     */
    var text: ArrayList<String>? = null
    /**
     * Starts as a no-argument StoneInfo and is overwritten on each info tap; startStoneInfo gets
     * the new value as a parameter, so this field only keeps the last one built.
     */
    var stone: StoneInfo = StoneInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Select a Stone"

        // Each _bt button passes a position equal to the stone's index in SelectedStoneActivity's
        // list, so the pager opens on the same stone; black is index 0 there.
        black_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.black_stone_2,
                "Leadership",
                "Black Stone",
                R.color.black_stone_color,
                R.raw.blackstone,
                0
            )
        }
        black_stone_info.setOnClickListener {
            // The trailing empty string pads a two-bullet stone to three entries, the same length
            // as the green and light blue lists, which have three real bullets.
            text = arrayListOf(
                "• Taking responsibility for the team’s final results.",
                "• Holding team members responsible for completing work that needs to be done.", ""
            )
            stone = StoneInfo(R.drawable.black_stone_2, "Black", "Leadership", text, R.raw.blackstone)
            // startStoneInfo force-unwraps stone, color, definition, text and raw on the StoneInfo
            // built just above, so a null in any of them throws NullPointerException before the
            // next screen opens.
            startStoneInfo(stone, R.color.black_stone_color, 0)
        }

        green_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.green_stone_2,
                "Unanimous Focus on a Common Goal",
                "Green Stone",
                R.color.green_stone_color,
                R.raw.greenstone,
                1
            )
        }
        green_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Making sure all team members clearly understand the team’s goals. ",
                "• Making sure no energy is wasted on things that do not directly impact the team’s goals. ",
                "• Understanding why the goal is important."
            )
            stone = StoneInfo(R.drawable.green_stone_2, "Green", "Unanimous Focus on a Common Goal", text, R.raw.greenstone)
            startStoneInfo(stone, R.color.green_stone_color, 1)
        }

        // Light blue is position 2 here, matching the third entry added in SelectedStoneActivity's
        // list.
        light_blue_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.light_blue_stone_2,
                "Clearly Defined Roles for Subgroups",
                "Light Blue Stone",
                R.color.lightBlue_stone_color,
                R.raw.lightbluestone,
                2
            )
        }
        light_blue_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Creating subgroups (i.e. smaller teams) within the larger team to work on specific tasks that need to be done. ",
                "• Making sure each subgroup has a leader. ",
                "• Making sure all subgroups work to the benefit of the larger team."
            )
            stone = StoneInfo(R.drawable.light_blue_stone_2, "Light Blue", "Clearly Defined Roles for Subgroups", text, R.raw.lightbluestone)
            startStoneInfo(stone, R.color.lightBlue_stone_color, 2)
        }

        yellow_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.yellow_stone_2,
                "Shared Resources",
                "Yellow Stone",
                R.color.yellow_stone_color,
                R.raw.yellowstone,
                3
            )
        }
        yellow_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Providing team members access to available resources, both “hard” (e.g.money) and “soft” (e.g. ideas).",
                "• Making sure all available resources are appropriately shared within the team.", ""
            )
            stone = StoneInfo(R.drawable.yellow_stone_2, "Yellow", "Shared Resources", text, R.raw.yellowstone)
            startStoneInfo(stone, R.color.yellow_stone_color, 3)
        }
        purple_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.purple_stone_2,
                "Effective and Frequent Communication",
                "Purple Stone",
                R.color.purple_stone_color,
                R.raw.purplestone,
                4
            )
        }
        purple_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Effectively communicating within the team what others need to know.",
                "• Providing information in a timely, relevant manner.", ""
            )
            stone = StoneInfo(R.drawable.purple_stone_2, "Purple", "Effective and Frequent Communication", text, R.raw.purplestone)
            startStoneInfo(stone, R.color.purple_stone_color, 4)
        }

        blue_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.blue_stone_2,
                "Consistent, United and Enthusiastic Effort",
                "Blue Stone",
                R.color.blue_stone_color,
                R.raw.bluestone,
                5
            )
        }
        blue_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Ensuring all team members are fully and personally committed to the team meeting its goals.",
                "• Bringing personal enthusiasm to the team, not just talent.", ""
            )
            stone = StoneInfo(R.drawable.blue_stone_2, "Blue", "Consistent, United and Enthusiastic Effort", text, R.raw.bluestone)
            startStoneInfo(stone, R.color.blue_stone_color, 5)
        }

        // Red is position 6, the last index, matching the final entry added to the pager list.
        red_stone_bt.setOnClickListener {
            startSelectedStone(
                R.drawable.red_stone,
                "Periodic and Temporary Suppression of the Ego",
                "Red Stone",
                R.color.red_stone_color,
                R.raw.redstone,
                6
            )
        }
        red_stone_info.setOnClickListener {
            text = arrayListOf(
                "• Keeping personal ego under control.",
                "• Encouraging others to express themselves frequently, and appropriately on how the team can best deliver on its objectives.",
                ""
            )
            stone = StoneInfo(R.drawable.red_stone_2, "Red", "Periodic and Temporary Suppression of the Ego", text, R.raw.redstone)
            startStoneInfo(stone, R.color.red_stone_color, 6)
        }
    }

    /**
     * Copies the StoneInfo's fields into extras for StoneInfoActivity, together with the color
     * resource id for text and the stone's index from 0 to 6. Each !! throws if its field is null,
     * so the activity is never started with one of these values missing.
     */
    fun startStoneInfo(info: StoneInfo, textColor: Int, position: Int) {
        startActivity<StoneInfoActivity>(
            "stone" to info.stone!!,
            "color" to info.color!!,
            "definition" to info.definition!!,
            "text" to info.text!!,
            "textColor" to textColor,
            "video" to info.raw!!,
            "position" to position
        )
    }

    /**
     * Opens SelectedStoneActivity with its image, label, definition, text color and position under
     * the keys that activity reads; position there picks the starting page of its ViewPager.
     */
    fun startSelectedStone(stoneImage: Int, def: String, stoneColor: String, textColor: Int, video: Int, position: Int) {
        startActivity<SelectedStoneActivity>(
            "stoneImage" to stoneImage,
            "stoneColor" to stoneColor,
            "definition" to def,
            "textColor" to textColor,
            "video" to video,
            "position" to position
        )
    }

    /**
     * Every menu item is treated as back: onBackPressed runs first, then the superclass result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
