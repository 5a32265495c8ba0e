package pl.welrerex.calendar.preference

/**
 * Told by BrigadeNumberChanges when the chosen PGE brigade (pge_brigade_key) changes.
 */
interface BrigadeNumberChangesListener {
    fun onBrigadeNumberChanged()
}
