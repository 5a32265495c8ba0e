/*
 * Always returns PRISON_APP, so the variant is fixed when the app is built.
 */
package pl.welrerex.calendar.utils

fun getVariant() = AppVariant.PRISON_APP
