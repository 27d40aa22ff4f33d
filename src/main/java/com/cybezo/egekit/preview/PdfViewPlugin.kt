/*
 * Opens the preview screen for a PDF when the Flutter side calls previewPDF on the pdfviewer
 * channel. register keeps the channel in a companion field, overwritten by each call, and hands
 * calls to an instance bound to the registrar. The path and the Pdf type name go as extras to
 * PreviewBrowserActivity, which picks the PDF fragment from them.
 */
package com.cybezo.egekit.preview

import android.content.Intent
import com.cybezo.egekit.AnimationUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class PdfViewPlugin(private val registrar: PluginRegistry.Registrar) : MethodChannel.MethodCallHandler {

    companion object {
        private lateinit var channel: MethodChannel
        fun register(registrar: PluginRegistry.Registrar) {

            channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/pdfviewer")
            val instance = PdfViewPlugin(registrar)
            channel.setMethodCallHandler(instance)
        }

    }


    /**
     * Same launch and replies as ImageViewPlugin, with the Pdf type.
     */
    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        when (call?.method) {
            "previewPDF" -> {
                // A missing path argument gives null here; the activity later casts the extra to
                // String.
                val path = call?.argument<String>("path")
                val activity = registrar.activity()
                val intent = Intent(activity, PreviewBrowserActivity::class.java).apply {
                    putExtra("path", path)
                    putExtra("type", PreviewType.Pdf.toString())
                }
                activity.startActivity(intent)
                AnimationUtils.applySlideInTransition(activity)
                result?.success(null)
            }
            else -> result?.notImplemented()
        }
    }
}
