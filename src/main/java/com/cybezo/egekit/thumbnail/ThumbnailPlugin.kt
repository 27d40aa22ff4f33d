/*
 * Serves a Flutter method channel that makes a thumbnail from a file path and replies with the
 * path of the result. register creates the channel and installs a handler instance. onMethodCall
 * reads the path and target size, fills in default sizes, then picks a PDF or image task by method
 * name. Each task reports back through a listener that sends the created path to Flutter.
 */
package com.cybezo.egekit.thumbnail

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry.Registrar

class ThumbnailPlugin(private val registrar: Registrar) : MethodChannel.MethodCallHandler {

    companion object {

        private lateinit var channel: MethodChannel

        fun register(registrar: Registrar) {
            channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/thumbnail")
            val plugin = ThumbnailPlugin(registrar)
            channel.setMethodCallHandler(plugin)
        }
    }

    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        val path = call?.argument<String>("path")
        var width = call?.argument<Double>("width")
        var height = call?.argument<Double>("height")

        // A missing or non-positive size falls back to a 120 by 180 default, one dimension at a
        // time; for example, a width of -5 becomes 120.0 while a given height of 300.0 is kept.
        if (width == null || width <= 0) {
            width = 120.0
        }
        if (height == null || height <= 0) {
            height = 180.0
        }

        if (call?.method == "getPdfThumbnail") {

            // The listener returns only a successful path to Flutter; an exception is printed to
            // the log.
            val listener = object: ThumbnailCreateListener{
                override fun onError(e: Exception) {
                    e.printStackTrace()
                }
                override fun onSuccess(path: String) {
                    result?.success(path)
                }
            }
            PdfThumbnailTask(path!!,width,height,listener).execute()

        } else if (call?.method == "getImageThumbnail") {
            val listener = object: ThumbnailCreateListener{
                override fun onError(e: Exception) {
                    e.printStackTrace()
                }
                override fun onSuccess(path: String) {
                    result?.success(path)
                }
            }
            ImageThumbnailTask(path!!,width,height,listener).execute()
        } else {
            // Any other method name is reported to Flutter as not implemented.
            result?.notImplemented()
        }
    }
}
