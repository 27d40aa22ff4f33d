/*
 * Shows Flutter HUD requests as short Android toasts over a method channel. register builds the
 * channel and sets a handler instance. onMethodCall maps three show methods to the same toast,
 * built with the application context from ApplicationHolder. Each recognised call, including
 * dismiss, is acknowledged with a null success.
 */
package com.cybezo.egekit.toast

import android.widget.Toast
import com.cybezo.egekit.ApplicationHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry.Registrar

class ToastPlugin(private val registrar: Registrar) : MethodChannel.MethodCallHandler {

    companion object {

        private lateinit var channel: MethodChannel

        fun register(registrar: Registrar) {
            channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/yfy.hud.com")
            val plugin = ToastPlugin(registrar)
            channel.setMethodCallHandler(plugin)
        }
    }

    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        // The success, error and message variants behave the same: each reads the message argument
        // and shows it as a short toast, so the HUD style is not told apart.
        if (call?.method == "showSuccessHUDWith") {
            val message = call?.argument<String>("message")
            Toast.makeText(ApplicationHolder.context,message,Toast.LENGTH_SHORT).show()
            result?.success(null)
        } else if (call?.method == "showErrorHUDWith") {
            val message = call?.argument<String>("message")
            Toast.makeText(ApplicationHolder.context,message,Toast.LENGTH_SHORT).show()
            result?.success(null)
        } else if (call?.method == "showMessageHUDWith") {
            val message = call?.argument<String>("message")
            Toast.makeText(ApplicationHolder.context,message,Toast.LENGTH_SHORT).show()
            result?.success(null)
        } else if (call?.method == "dismiss") {
            result?.success(null)
        } else {
            result?.notImplemented()
        }
    }
}
