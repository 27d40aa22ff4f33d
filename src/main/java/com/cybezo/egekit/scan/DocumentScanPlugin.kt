/*
 * Exposes the document scanner to Flutter over a method channel. startScanner keeps the call's
 * Result and launches DocumentScanActivity with request code 10001. onActivityResult completes
 * that Result with the FILE_PATH extra when the request code matches. register must run first,
 * because it attaches both the call handler and the activity-result listener.
 */
package com.cybezo.egekit.scan

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.flutter.plugin.common.PluginRegistry.Registrar

/** DocumentScanPlugin */
class DocumentScanPlugin(private val registrar: Registrar): MethodCallHandler, ActivityResultListener {
  /**
   * Result of the pending startScanner call; onActivityResult completes it, not onMethodCall.
   */
  private var result: Result? = null
  companion object {
    private lateinit var channel: MethodChannel
    fun register(registrar: Registrar) {
      channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/documentScanner")
      val plugin = DocumentScanPlugin(registrar)
      channel.setMethodCallHandler(plugin)
      registrar.addActivityResultListener(plugin)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    return if (requestCode == 10001) {
      if (resultCode == Activity.RESULT_OK) {
        val path = data?.getStringExtra("FILE_PATH")
        this.result?.success(path)
      } else {
        // A cancelled scan completes the pending Flutter result with no path.
        this.result?.success(null)
      }
      true
    } else {
      // Other request codes are left unclaimed, so other listeners can handle them.
      false
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "startScanner") {
      this.result = result
      val activity = registrar.activity()
      activity.startActivityForResult(Intent(activity, DocumentScanActivity::class.java), 10001)
    } else {
      result.notImplemented()
    }
  }
}
