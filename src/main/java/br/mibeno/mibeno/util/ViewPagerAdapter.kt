/*
 * Turns a list of StoneInfo into ViewPager pages, inflating one item_stone view per entry.
 * instantiateItem fills the page's color, image and definition and wires two buttons. Back starts
 * MainActivity in a fresh task. The meaning button passes the entry's fields and its position to
 * StoneInfoActivity as extras. The inflated view is the page's key, which isViewFromObject
 * compares and destroyItem removes.
 */
package br.mibeno.mibeno.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.mibeno.mibeno.R
import br.mibeno.mibeno.activity.MainActivity
import br.mibeno.mibeno.activity.StoneInfoActivity
import br.mibeno.mibeno.class_.StoneInfo

import org.jetbrains.anko.startActivity

open class ViewPagerAdapter(private val context: Activity, private val lst: ArrayList<StoneInfo>) : PagerAdapter() {
    /**
     * Each page's object is its own inflated view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = (view == `object`)
    override fun getCount(): Int = lst.size

    /**
     * Inflating with a null root below drops the layout root's own layout params, and this
     * annotation silences that lint warning.
     */
    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val item: ViewGroup = layoutInflater?.inflate(R.layout.item_stone, null) as ViewGroup
        val color: TextView? = item.findViewById(R.id.selected_stone_color)
        val def: TextView? = item.findViewById(R.id.selected_stone_def)
        val image: ImageView? = item.findViewById(R.id.selected_stone_image)
        val backImage: ImageView = item.findViewById(R.id.back)
        val meanImage: ImageView = item.findViewById(R.id.meaning_stone)

        color?.text = lst[position].color
        // textColor and stone must be non-null here; items made with the five-argument
        // constructor throw at this line.
        color?.setTextColor(context.resources.getColor(lst[position].textColor!!))
        image?.setImageResource(lst[position].stone!!)
        def?.text = lst[position].definition
        // The combined flags clear every activity in the task, so back starts over at a new
        // MainActivity.
        backImage.setOnClickListener {
            context.startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        meanImage.setOnClickListener {
            startStoneInfo(lst[position], position)
        }

        // The pager does not attach the page itself, so the view has to be added to the container
        // here.
        container.addView(item)
        return item
    }

    /**
     * Every extra is force-unwrapped, so any null field throws before the activity starts. The raw
     * id is sent under the key "video".
     */
    fun startStoneInfo(info: StoneInfo, position: Int) {
        this.context.startActivity<StoneInfoActivity>(
            Pair("stone", info.stone!!),
            Pair("color", info.color!!),
            Pair("definition", info.definition!!),
            Pair("text", info.text!!),
            Pair("textColor", info.textColor!!),
            Pair("video", info.raw!!),
            Pair("position", position)
        )
    }

    /**
     * Removes the view that instantiateItem returned as this page's key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
