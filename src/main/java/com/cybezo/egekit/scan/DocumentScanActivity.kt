/*
 * Hosts a document scan screen. onCreate attaches a ScanDataManager to the activity's root content
 * container, prepares a scan folder under the cache directory and initializes DocumentScan with
 * it. onPostCreate then shows the scan fragment, so that setup must come first. The scan code
 * reaches the same manager through getScanDataManager. A finished scan arrives in onSuccess, which
 * hands the path back to the caller as the FILE_PATH extra with RESULT_OK and closes the screen.
 */
package com.cybezo.egekit.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.cybezo.cv.DocumentScan
import com.cybezo.cv.ScanDataInterface
import com.cybezo.cv.ScanDataManager
import com.cybezo.cv.fragment.BaseScanFragment
import com.cybezo.cv.tools.FileUtils
import java.io.File

class DocumentScanActivity: AppCompatActivity(), ScanDataInterface {
    private lateinit var scanDataManager: ScanDataManager

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        scanDataManager.showScanFragment()
    }

    override fun onSuccess(path: String?) {
        val result = Intent()
        result.putExtra("FILE_PATH", path)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onScanFinished(success: Boolean, savePath: String?) {

    }

    override fun onError(e: Exception?) {

    }

    override fun onItemChanged(savePath: String?) {

    }

    private val contentViewId = android.R.id.content
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(contentViewId)
        if (fragment !is BaseScanFragment || !fragment.onBackPressed()) {
            // When the fragment does not consume the press, the activity goes back only if the
            // manager holds no items or a back-stack entry exists; otherwise the press is ignored.
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
            if (scanDataManager.count <= 0 ||
                supportFragmentManager.backStackEntryCount > 0) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanDataManager = ScanDataManager(true)
        scanDataManager.setContainer(supportFragmentManager, contentViewId)
        val path = this.cacheDir.absolutePath + "/scan"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        DocumentScan.init(this, path)
        DocumentScan.setDebug(false)
        FileUtils.clearDir(FileUtils.getTempDir(this))
    }

    override fun getScanDataManager(): ScanDataManager {
        return scanDataManager
    }
}
