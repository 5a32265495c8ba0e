package pl.welrerex.calendar.preference

/**
 * Told by BrigadeColorChanges when one of the colour preferences color1..color4 changes.
 */
interface BrigadeColorChangesListener {
    fun onBrigadeColorChanged()
}
