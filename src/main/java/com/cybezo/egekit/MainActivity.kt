/*
 * Starts the Flutter screen, stores the application context for code that runs without an
 * activity, and registers each native plugin. The context is set first, because reading
 * ApplicationHolder.context before that throws.
 */
package com.cybezo.egekit

import android.os.Bundle
import com.cybezo.egekit.cache.DeviceInfoPlugin
import com.cybezo.egekit.preview.ImageViewPlugin
import com.cybezo.egekit.preview.PdfViewPlugin
import com.cybezo.egekit.scan.DocumentScanPlugin
import com.cybezo.egekit.third.ThirdOpenPlugin
import com.cybezo.egekit.thumbnail.ThumbnailPlugin
import com.cybezo.egekit.toast.ToastPlugin
import io.flutter.app.FlutterActivity

/** The app's Flutter screen: it registers the native plugins on their channels. */
class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApplicationHolder.context = applicationContext
        // Each registrar is keyed by its plugin's class name, and the keys must be distinct.
        DeviceInfoPlugin.register(registrarFor(DeviceInfoPlugin::class.java.name))
        ImageViewPlugin.register(registrarFor(ImageViewPlugin::class.java.name))
        PdfViewPlugin.register(registrarFor(PdfViewPlugin::class.java.name))
        DocumentScanPlugin.register(registrarFor(DocumentScanPlugin::class.java.name))
        ThirdOpenPlugin.register(registrarFor(ThirdOpenPlugin::class.java.name))
        ThumbnailPlugin.register(registrarFor(ThumbnailPlugin::class.java.name))
        ToastPlugin.register(registrarFor(ToastPlugin::class.java.name))
    }
}
