/*
 * Produces a downscaled JPEG copy of an image file on a background thread. doInBackground runs
 * createThumbnail, which reads the image bounds, picks a power-of-two sample size from the
 * requested width and height, decodes the image and writes it into the cache thumbnail folder.
 * onPostExecute then passes the path, or an empty string on failure, to the listener on the main
 * thread.
 */
package com.cybezo.egekit.thumbnail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.cybezo.egekit.ApplicationHolder
import com.cybezo.egekit.EgekitUtils
import java.io.File
import java.io.FileOutputStream

//创建一个异步生成缩略图的类
class ImageThumbnailTask internal constructor(private val path: String, private val width: Double
                                              , private val height: Double,  private val listener: ThumbnailCreateListener) : AsyncTask<Void, Void, String>() {
    /**
     * Returns the smallest power of two at or above imageWidth, divided by four, never below 1.
     * Example: 15 stops at exponent 4 (16) and returns 4; 5 gives 8/4 = 2; 0 or 1 gives 1.
     */
    private fun computeSampleSize(imageWidth: Int): Int {
        var exponent = 0.0
        while (imageWidth > Math.pow(2.0, exponent)) {
            exponent += 1.0
        }
        return Math.pow(2.0, (if (exponent < 2) 2.0 else exponent) - 2).toInt()
    }

    private fun createThumbnail(): String {
        val thumbnailPath: String
        var fos: FileOutputStream? = null
        var tmpBmp: Bitmap? = null
        try {
            var options =
                    BitmapFactory.Options()
            options.inJustDecodeBounds = true  //只读取原始宽高，不读取图片数据

            BitmapFactory.decodeFile(path, options)

            options.inJustDecodeBounds = false  //读取图片数据

            val origWidth = options.outWidth
            val origHeight = options.outHeight

            // The smaller ratio is used, and computeSampleSize never exceeds it, so neither side
            // drops below the requested box. Example: a 4000x3000 source for 200x200 gives ratios
            // 20 and 15, so sample is 15, inSampleSize is 4 and the decode is 1000x750.
            val widthsample = origWidth / width
            val heightsample = origHeight / height
            val sample: Double
            sample =
                    if (widthsample < heightsample) widthsample else heightsample

            // A zero or negative ratio, as when the bounds could not be read, falls back to 1,
            // which means no subsampling.
            val scale = if (sample <= 0) 1.0 else sample

            options.inSampleSize = computeSampleSize(scale.toInt())
            tmpBmp =
                    BitmapFactory.decodeFile(path, options)

            val thumbnailDir = ApplicationHolder.context.cacheDir.absolutePath + "/thumbnail"

            val thumbnailFolder = File(thumbnailDir)
            if (!thumbnailFolder.exists())
                thumbnailFolder.mkdirs()

            // The file keeps the source's name, as given by getFileName, inside the thumbnail
            // folder.
            val filePath = thumbnailFolder.absolutePath + File.separator + EgekitUtils.getFileName(path)

            val thumbFile = File(filePath)

            fos = FileOutputStream(thumbFile)

            // At quality 100 the size reduction comes only from inSampleSize.
            tmpBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()

            thumbnailPath = thumbFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
            // On failure the listener gets onError and then, through onPostExecute, onSuccess with
            // an empty string; a stream already opened is closed first.
            fos?.close()
            return ""
        }

        // Closing and recycling run only after success; an error here is reported to the listener,
        // but the path is still returned.
        try {
            if (fos != null) {
                fos.close()
            }
            if (tmpBmp != null) {
                tmpBmp.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }

        return thumbnailPath
    }

    //在执行任务后调用
    override fun onPostExecute(result: String) {
        deliverResult(result)
    }

    /**
     * 把生成结果（失败时为空字符串）交给监听器。
     */
    private fun deliverResult(result: String) {
        listener.onSuccess(result)
        super.onPostExecute(result)
    }

    // 异步处理
    override fun doInBackground(vararg voids: Void): String? {
        return createThumbnail()
    }

}
