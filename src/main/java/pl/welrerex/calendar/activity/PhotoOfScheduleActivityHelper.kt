/*
 * Saves a bitmap of a month's schedule as a JPEG in the shared picture collection through
 * MediaStore. savePhotoToExternalStorage builds the row values, then on API 29 and up asks
 * getExistingImageUriOrNullQ for a row with the same name and folder so that month's earlier photo
 * is overwritten; below API 29 a new row is always inserted. Month and year come from
 * currentMonth, which callers may change between saves.
 */
package pl.welrerex.calendar.activity

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import hirondelle.date4j.DateTime

import java.io.IOException
import java.util.Locale

class PhotoOfScheduleActivityHelper(
        var currentMonth: DateTime?,
        val contentResolver: ContentResolver) {

    private var imageUri: Uri? = null
    /**
     * Month first, then year, neither padded; a null currentMonth prints "null" for each.
     */
    val PHOTO_FILE_FORMAT = "%d-%d"

    /**
     * Returns true only when the JPEG was fully written; an IOException is printed and turned into
     * false.
     */
    fun savePhotoToExternalStorage(bmp: Bitmap): Boolean {
        val imageCollection = sdk29AndUp {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val relativePath = Environment.DIRECTORY_PICTURES + "/Kalendarz zmianowy/" + "Zdjecia/"
        // Display name without extension; the lookup below matches this same name with ".jpg"
        // appended.
        val monthAndYear = String.format(Locale("pl"), PHOTO_FILE_FORMAT, currentMonth?.month, currentMonth?.year)
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, monthAndYear)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.WIDTH, bmp.width)
            put(MediaStore.Images.Media.HEIGHT, bmp.height)
            // The column exists only from API 29 on; below it the insert would throw.
            sdk29AndUp { put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath) }
        }

        try {
            // Overwrite the photo of this month if one was already saved; else a new row is
            // inserted. A null result is turned into an IOException so it reaches the catch below.
            val photoUri = sdk29AndUp { getExistingImageUriOrNullQ() }
                    ?: contentResolver.insert(imageCollection, contentValues)
                    ?: throw IOException("Couldn't create MediaStore entry")

            // Quality 95 of 100; a false result from compress becomes an IOException so it ends in
            // the catch.
            contentResolver.openOutputStream(photoUri)!!.use { stream ->
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                    throw IOException("Couldn't save bitmap")
                }
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Only called through sdk29AndUp, since RELATIVE_PATH is a column from API 29 on.
     */
    @Throws(IOException::class)
    private fun getExistingImageUriOrNullQ(): Uri? {
        val monthAndYear = String.format(Locale("pl"), PHOTO_FILE_FORMAT, currentMonth?.month, currentMonth?.year)
        val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.DATE_MODIFIED)
        // The path literal matches relativePath built in savePhotoToExternalStorage, as
        // DIRECTORY_PICTURES is "Pictures".
        val selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "='Pictures/Kalendarz zmianowy/Zdjecia/' AND "+
                MediaStore.Files.FileColumns.DISPLAY_NAME + "='$monthAndYear.jpg' "


        contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                null
        )?.use { cursor ->
            if (cursor.count >= 1) {
                cursor.moveToFirst()
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                )
                imageUri = contentUri
                return imageUri
            }
        }
        return null
    }

    /**
     * Runs the block and returns its result on API 29 (Q) and up; on older versions returns null
     * without running it, so callers chain ?: for the fallback.
     */
    inline fun <T> sdk29AndUp(onSdk29: () -> T?): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onSdk29()
        } else null
    }
}
