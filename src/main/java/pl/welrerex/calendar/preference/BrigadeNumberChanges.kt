/*
 * Forwards preference changes to registered brigade-number listeners, calling
 * onBrigadeNumberChanged on each only when pge_brigade_key changes.
 */
package pl.welrerex.calendar.preference

import android.content.SharedPreferences

object BrigadeNumberChanges : SharedPreferences.OnSharedPreferenceChangeListener {

    private val listeners = mutableListOf<BrigadeNumberChangesListener>()

    fun addListener(listener: BrigadeNumberChangesListener) = listeners.add(listener)

    fun removeListener(listener: BrigadeNumberChangesListener) = listeners.remove(listener)

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key never matches, so no listener is called for it.
        if ("pge_brigade_key" == key) {
            listeners.forEach { it.onBrigadeNumberChanged() }
        }
    }

}
