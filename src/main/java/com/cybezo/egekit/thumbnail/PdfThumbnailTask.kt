/*
 * Renders the first page it can find in a PDF into a JPEG thumbnail on a background thread.
 * createThumbnail opens the file through FileSource and PdfiumCore and tries page indexes 0 to
 * 1000 until the document reports a page. It renders that page fitted into the requested width and
 * height and writes it into the cache thumbnail folder. onPostExecute hands the path, or an empty
 * string on failure, to the listener on the main thread.
 */
package com.cybezo.egekit.thumbnail

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.AsyncTask
import com.cybezo.decoder.pdf.source.FileSource
import com.cybezo.egekit.ApplicationHolder
import com.cybezo.egekit.EgekitUtils
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.io.FileOutputStream

class PdfThumbnailTask internal constructor(private val path: String, private val width: Double
                                            , private val height: Double, private val listener: ThumbnailCreateListener) : AsyncTask<Void, Void, String>(){

    private fun createThumbnail(): String {
        var thumbnailPath = ""
        var fos: FileOutputStream? = null
        var tmpBmp: Bitmap? = null
        var pdfFileSource: FileSource? = null
        var core: PdfiumCore? = null
        var pdfDocument: PdfDocument? = null
        try {
            pdfFileSource = FileSource(ApplicationHolder.context, File(path))
            core = PdfiumCore(ApplicationHolder.context)
            pdfDocument = pdfFileSource.createDocument(core, "")

            var index = 0
            var pageFound = false
            // Each index is opened before hasPage is checked. A failure to open is only logged,
            // and the loop moves on to the next index; the first page found ends the loop through
            // break.
            do {
                try {
                    core.openPage(pdfDocument!!, index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (pdfDocument!!.hasPage(index)) {
                    val originSize = core.getPageSize(pdfDocument, index)
                    val pageWidth = originSize.width
                    val pageHeight = originSize.height
                    val realWidth: Double
                    val realHeight: Double

                    // The page is fitted into the requested box with its aspect ratio kept,
                    // pinning whichever side is relatively wider. Example: a 600x800 page into
                    // 200x200 has ratio 0.75, which is not above 1, so the height becomes 200 and
                    // the width 600*200/800 = 150.
                    if (pageWidth.toDouble() / pageHeight > width / height) {
                        realWidth = width
                        realHeight = pageHeight * realWidth / pageWidth
                    } else {
                        realHeight = height
                        realWidth = pageWidth * realHeight / pageHeight
                    }
                    tmpBmp = pdfFileSource.renderPageBitmap(index, Rect(0, 0, realWidth.toInt(), realHeight.toInt()), false)

                    val thumbnailDir = ApplicationHolder.context.cacheDir.absolutePath + "/thumbnail"

                    val thumbnailFolder = File(thumbnailDir)
                    if (!thumbnailFolder.exists())
                        thumbnailFolder.mkdirs()

                    // The thumbnail takes the name getFileName returns for the source, so another
                    // source with the same name overwrites it.
                    val filePath = thumbnailFolder.absolutePath + File.separator + EgekitUtils.getFileName(path)

                    val thumbFile = File(filePath)

                    fos = FileOutputStream(thumbFile)

                    tmpBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()

                    thumbnailPath = thumbFile.absolutePath
                    pageFound = true
                    break
                }

                index++
            } while (index <= 1000)

            // No usable page in that range reports an error and returns an empty string; only the
            // document was opened.
            if(!pageFound) {
                listener.onError(IllegalArgumentException("Generate thumbnail failed, the input pdf file has no page index from 0-1000!"))
                core.closeDocument(pdfDocument)
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
            // What was opened before the failure is released.
            fos?.close()
            tmpBmp?.recycle()
            if (pdfDocument != null) core?.closeDocument(pdfDocument)
            return ""
        }

        // Stream, bitmap and document are released here only on the success path. A failure while
        // releasing is reported, but the path is still returned.
        try {
            if (fos != null) {
                fos.close()
            }

            if (tmpBmp != null) {
                tmpBmp.recycle()
            }

            if (pdfDocument != null) {
                core.closeDocument(pdfDocument)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }

        return thumbnailPath
    }


    override fun doInBackground(vararg voids: Void): String? {
        return createThumbnail()
    }

    /**
     * 把生成结果（失败时为空字符串）交给监听器。
     */
    private fun deliverResult(result: String) {
        listener.onSuccess(result)
        super.onPostExecute(result)
    }


    override fun onPostExecute(result: String) {
        deliverResult(result)
    }
}
