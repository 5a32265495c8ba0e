package pl.welrerex.calendar.utils

/**
 * The product variants built from these sources. getVariant() in AppVariantProvider.kt picks
 * the one of this build.
 */
enum class AppVariant {
    PRISON_APP,
    PGE_APP
}

/**
 * The variant of this build, the same as getVariant().
 */
val variant: AppVariant
    get() = getVariant()
