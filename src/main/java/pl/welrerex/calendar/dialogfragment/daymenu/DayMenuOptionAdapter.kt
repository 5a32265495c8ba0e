/*
 * Adapts the visible day menu options into single-line list rows for the day menu dialog, with
 * each row position indexing into data.
 */
package pl.welrerex.calendar.dialogfragment.daymenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class DayMenuOptionAdapter(val context: Context) : BaseAdapter() {

    /**
     * Filled once at construction from the options getter, so getOption and the rows agree on
     * positions.
     */
    var data: List<DayMenuOption> = options

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup?): View? {
        var view = view
        // Reuses a recycled row when one is given; otherwise inflates the platform's single-text
        // layout.
        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(android.R.layout.simple_list_item_1, null)
        }
        val text = context.resources.getString(data[position].text)
        val textView = view?.findViewById<TextView>(android.R.id.text1)
                ?: throw NullPointerException("View cannot be null!")
        textView.text = text
        return view
    }

    override fun getItem(position: Int) = data[position]

    /**
     * The id is the option's hash code widened to Long.
     */
    override fun getItemId(position: Int) = data[position].hashCode().toLong()

    override fun getCount() = data.size

    fun getOption(position: Int) = data[position]
}
