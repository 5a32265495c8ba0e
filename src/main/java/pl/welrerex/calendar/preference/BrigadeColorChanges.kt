/*
 * Forwards preference changes to registered brigade-color listeners: when any of the four color
 * keys changes, every added listener gets onBrigadeColorChanged.
 */
package pl.welrerex.calendar.preference

import android.content.SharedPreferences

object BrigadeColorChanges : SharedPreferences.OnSharedPreferenceChangeListener {

    private val listeners = mutableListOf<BrigadeColorChangesListener>()

    fun addListener(listener: BrigadeColorChangesListener) = listeners.add(listener)

    fun removeListener(listener: BrigadeColorChangesListener) = listeners.remove(listener)

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A key can match at most one entry, so listeners fire once per change, and a null or
        // unrelated key fires nothing.
        listOf("color1", "color2", "color3", "color4")
            .filter { it == key }
            .forEach {
                listeners.forEach { it.onBrigadeColorChanged() }
            }
    }

}
