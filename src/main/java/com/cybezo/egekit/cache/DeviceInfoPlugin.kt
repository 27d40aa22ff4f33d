/*
 * Answers storage-size queries from the Flutter side over one method channel. register binds a new
 * handler to the channel. Each call reads total or available storage through EgekitUtils, using
 * the registrar's context, and replies with the formatted size.
 */
package com.cybezo.egekit.cache

import com.cybezo.egekit.EgekitUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class DeviceInfoPlugin(private val mRegistrar: PluginRegistry.Registrar) : MethodChannel.MethodCallHandler {
    companion object {
        private const val DEVICE_INFO_CHANNEL = "protocol.flutter.com/yfy.device.info"

        /**
         * Builds a new channel object under the fixed name and attaches a fresh handler that holds
         * this registrar.
         */
        fun register(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), DEVICE_INFO_CHANNEL)
                    .setMethodCallHandler(DeviceInfoPlugin(registrar))
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any other method name is answered as not implemented.
        when (call.method) {
            "deviceTotalSpace" -> {
                // The context is fetched from the registrar on every call rather than kept in a
                // field.
                val size = EgekitUtils.getTotalStorage(mRegistrar.context())
                result.success(EgekitUtils.formatFileSize(size))
            }
            "deviceRemainingSpace" -> {
                val size = EgekitUtils.getAvailableStorage(mRegistrar.context())
                result.success(EgekitUtils.formatFileSize(size))
            }
            else -> result.notImplemented()
        }

    }


}
