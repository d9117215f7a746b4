/*
 * Holds one stone entry: an image resource id (stone), color name, definition, text lines, a raw
 * resource id and a color resource id (textColor). All fields are nullable.
 */
package br.mibeno.mibeno.class_

import java.io.Serializable

class StoneInfo : Serializable {
    var stone: Int? = null
    var color: String? = null
    var definition: String? = null
    var text: ArrayList<String>? = null
    var raw: Int? = null
    var textColor: Int? = null

    /**
     * This is the only constructor that sets textColor.
     */
    constructor(stone: Int?, color: String?, definition: String?, text: ArrayList<String>?, raw: Int?, textColor: Int) {
        this.stone = stone
        this.color = color
        this.definition = definition
        this.text = text
        this.raw = raw
        this.textColor = textColor
    }
    /**
     * textColor stays null here, and ViewPagerAdapter needs it to show or open the item.
     */
    constructor(stone: Int?, color: String?, definition: String?, text: ArrayList<String>?, raw: Int?) {
        this.stone = stone
        this.color = color
        this.definition = definition
        this.text = text
        this.raw = raw
    }
    /**
     * The empty constructor leaves every field null.
     */
    constructor()
}
