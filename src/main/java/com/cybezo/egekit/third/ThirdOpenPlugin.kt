/*
 * Lets Flutter open a local file in another app or open this app's store page. onMethodCall sends
 * gotoThirdOpen to openFile with the required path argument, and gotoMarket to openMarket with the
 * package name from EgekitUtils. Each replies success(null) once the start call returns, not when
 * the other app finishes.
 */
package com.cybezo.egekit.third

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.cybezo.decoder.utils.FileTypeCheck
import com.cybezo.egekit.EgekitUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.io.File

/** ThirdOpenPlugin */
class ThirdOpenPlugin(private val registrar: Registrar): MethodCallHandler {
    companion object {
        private lateinit var channel: MethodChannel
        fun register(registrar: Registrar) {
            channel = MethodChannel(registrar.messenger(), "protocol.flutter.com/thirdOpen")
            val plugin = ThirdOpenPlugin(registrar)
            channel.setMethodCallHandler(plugin)
        }
    }
    private fun openMarket(appPackageName:String) {
        val activity = registrar.activity()
        try {
            // Whatever store app handles the market scheme opens the page; with none installed,
            // startActivity throws and the catch shows a short toast instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "您没有安装应用市场", Toast.LENGTH_SHORT).show()
        }
    }
    private fun openFile(path: String, context: Context) {
        val type = FileTypeCheck.getMimeType(path)
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        // From Android N a plain file URI cannot be handed to other apps, so the file is shared
        // through a FileProvider with authority packageName + ".fileProvider" and a read grant.
        // Earlier versions use the file URI directly.
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Assigning flags replaces any set before; NEW_TASK is added afterwards with addFlags,
            // so both stay set.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            intent.setDataAndType(uri, type)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If no app handles the detected MIME type, the start is retried with a wildcard type.
            // An exception from this retry is not caught here and reaches onMethodCall before
            // result.success.
            intent.setDataAndType(uri, "*/*")
            context.startActivity(intent)
        }
    }
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "gotoThirdOpen") {
            val path: String = call.argument("path")!!
            val context = registrar.context()
            openFile(path, context)
            result.success(null)
        } else if (call.method == "gotoMarket") {
            val context = registrar.context()
            openMarket(EgekitUtils.getAppPackageName(context))
            result.success(null)
        } else {
            result.notImplemented()
        }
    }
}
