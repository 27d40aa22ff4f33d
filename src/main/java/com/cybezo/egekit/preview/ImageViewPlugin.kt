/*
 * Opens the full-screen preview screen for an image when the Flutter side asks over the
 * photobrowser channel. register stores the channel in a companion field and attaches a handler
 * that holds the registrar. previewImage passes the path and the Image type as intent extras to
 * PreviewBrowserActivity, which reads them back in onCreate.
 */
package com.cybezo.egekit.preview

import android.content.Intent
import com.cybezo.egekit.AnimationUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ImageViewPlugin(private val registrar: PluginRegistry.Registrar) : MethodChannel.MethodCallHandler {
    companion object {
        /**
         * Shared by all instances; each register call overwrites it.
         */
        private lateinit var channel: MethodChannel
        fun register(registrar: PluginRegistry.Registrar) {


            channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/photobrowser")
            val instance = ImageViewPlugin(registrar)
            channel.setMethodCallHandler(instance)
        }

    }


    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        // The reply comes once the screen is started; a method the channel does not know is
        // answered as not implemented.
        when (call?.method) {
            "previewImage" -> {
                val path = call?.argument<String>("path")
                val activity = registrar.activity()
                val intent = Intent(activity, PreviewBrowserActivity::class.java).apply {
                    // The type travels as the enum name, which PreviewType.valueOf turns back into
                    // the enum in the activity.
                    putExtra("type", PreviewType.Image.toString())
                    putExtra("path", path)
                }
                activity.startActivity(intent)
                AnimationUtils.applySlideInTransition(activity)
                result?.success(null)
            }
            "previewImageSet" -> {
                // ignore
                result?.success(null)
            }
            else -> result?.notImplemented()
        }
    }


}
