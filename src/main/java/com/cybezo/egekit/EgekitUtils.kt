/*
 * Storage totals, file sizes and names for display, and handing a file on to another app.
 */
package com.cybezo.egekit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.support.v4.content.FileProvider
import com.cybezo.decoder.utils.FileTypeCheck
import java.io.File
import java.text.DecimalFormat

object EgekitUtils {

    /** Bytes of the device's internal storage. */
    fun getTotalStorage(context: Context): Long = StatFs(Environment.getDataDirectory().path).totalBytes

    /** Bytes of the device's internal storage that apps may still use. */
    fun getAvailableStorage(context: Context): Long = StatFs(Environment.getDataDirectory().path).availableBytes

    /** The size in the largest unit that keeps it at 1 or more, with two decimals: "1.50 GB". */
    fun formatFileSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var unit = 0
        // Divides by 1024 until the value drops below 1024 or the unit reaches TB, so 1,572,864
        // bytes gives "1.50 MB". Negative sizes stay in B.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // DecimalFormat follows the default locale, so the decimal mark may be a comma.
        return DecimalFormat("0.00").format(value) + " " + units[unit]
    }

    /** The last part of the path. */
    fun getFileName(path: String): String = File(path).name

    /**
     * Offers the file to the apps that view its MIME type, through this app's FileProvider; when no
     * app takes that type, to those that view any type.
     */
    fun openFile(path: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The assignment replaces all flags, so it must come before addFlags below. The
            // receiving app needs the read grant to open a FileProvider content uri.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The authority must match the FileProvider declared for this package.
            FileProvider.getUriForFile(context, context.packageName + ".fileProvider", File(path))
        } else {
            Uri.fromFile(File(path))
        }
        // Needed when the context is not an activity, as with ApplicationHolder's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // getMimeType may return null, which leaves the intent with no type.
            intent.setDataAndType(uri, FileTypeCheck.getMimeType(path))
            // startActivity throws ActivityNotFoundException when no app matches, which sends the
            // file to the any-type retry below.
            context.startActivity(intent)
        } catch (e: Exception) {
            intent.setDataAndType(uri, "*/*")
            // A failure here passes to the caller.
            context.startActivity(intent)
        }
    }

    fun getAppPackageName(context: Context): String = context.packageName
}
