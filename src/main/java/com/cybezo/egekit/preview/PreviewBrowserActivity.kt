/*
 * Shows one file full screen, picking an image or PDF fragment from the type extra and feeding it
 * the path extra. onCreate reuses a fragment found by the type's tag or makes one. It wires a
 * touch listener that toggles the top bar and the system bars together, and attaches a lifecycle
 * observer whose first ON_RESUME makes a single bindParams call with a file URI. fragmentReady and
 * actionBarVisible are the state shared between these callbacks.
 */
package com.cybezo.egekit.preview

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.decoder.PreviewableFragment
import com.cybezo.decoder.common.PreviewParams
import com.cybezo.decoder.imageContainer.ImageDecoderFragment
import com.cybezo.decoder.listener.OnTouchPageListener
import com.cybezo.decoder.pdf.VerticalPDFFragment
import com.cybezo.egekit.AnimationUtils
import com.cybezo.egekit.EgekitUtils
import com.cybezo.egekit.R
import java.io.File

class PreviewBrowserActivity : AppCompatActivity() {

    private lateinit var llActionBar: View
    private lateinit var flClose: View
    private lateinit var flShare: View
    private lateinit var tvTitle: TextView

    /**
     * Set on the first resume so params are bound once, even if the fragment resumes again later.
     */
    private var fragmentReady = false

    private lateinit var currFragment: Fragment


    /**
     * Starts true to match the bar shown at launch; only hideControls and showControls change it.
     */
    private var actionBarVisible: Boolean = true

    /**
     * Forwards the observed fragment's ON_RESUME to the current listener; with no listener set it
     * does nothing.
     */
    class PreviewLifecycleObserver constructor(val activity: PreviewBrowserActivity) : LifecycleObserver {
        private var listener: OnFragmentCreateListener? = null

        fun setListener(listener: OnFragmentCreateListener?) {
            this.listener = listener
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            listener?.onFragmentCreate()
        }
    }


    private val lifecycleObserver = PreviewLifecycleObserver(this)

    interface OnFragmentCreateListener {
        fun onFragmentCreate()
    }

    private fun findOrCreateFragment(type: PreviewType): Fragment {
        // The tag is the type name, the same tag used in the replace transaction, so a fragment
        // the fragment manager still holds is found again instead of being created twice.
        return supportFragmentManager.findFragmentByTag(type.toString()) ?: when (type) {
            PreviewType.Image -> {
                ImageDecoderFragment()
            }
            PreviewType.Pdf -> {
                VerticalPDFFragment()
            }
        }
    }


    private fun hideControls() {
        actionBarVisible = false
        AnimationUtils.hideTopBar(llActionBar)
        hideSystemBars()
    }

    private fun showControls() {
        actionBarVisible = true
        AnimationUtils.showTopBar(llActionBar)
        showSystemBars()
    }


    private fun hideSystemBars() {
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    /**
     * Drops the fullscreen and immersive flags but keeps the stable full-screen layout, so content
     * still sits under the status bar, which now shows over it.
     */
    private fun showSystemBars() {
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

    }

    /**
     * Looks up the platform's status bar height dimension by name; returns 0 when that resource is
     * not found.
     */
    private fun readStatusBarHeight(): Int {
        var statusBarHeight = 0
        val resourceId = applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = applicationContext.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    override fun finish() {
        super.finish()
        AnimationUtils.applySlideOutTransition(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_browser)
        llActionBar = findViewById(R.id.ll_action_bar)
        flClose = findViewById(R.id.fl_close)
        flShare = findViewById(R.id.fl_share)
        tvTitle = findViewById(R.id.tv_title)

        // Both extras are required, and the type string must be an exact PreviewType name such as
        // Pdf, or valueOf throws.
        val type = intent.getStringExtra("type") as String
        val path = intent.getStringExtra("path") as String
        // The cast lets the activity set the touch listener and bind params through one interface
        // for either fragment.
        val fragment = findOrCreateFragment(PreviewType.valueOf(type)) as PreviewableFragment
        fragment.setTouchPageListener(object : OnTouchPageListener {
            override fun onTouch(view: View?) {
                if (actionBarVisible) {
                    this@PreviewBrowserActivity.hideControls()
                } else {
                    this@PreviewBrowserActivity.showControls()
                }
            }

            override fun onLongPress(view: View?, name: String?, uri: Uri?) {
            }

            override fun isControlsVisible(): Boolean {
                return actionBarVisible
            }
        })
        currFragment = fragment

        // Removing before adding leaves the observer attached exactly once to this fragment.
        fragment.lifecycle.removeObserver(lifecycleObserver)
        fragment.lifecycle.addObserver(lifecycleObserver)

        // Set before the transaction commits, so the listener is in place by the fragment's first
        // resume.
        lifecycleObserver.setListener(object : OnFragmentCreateListener {
            override fun onFragmentCreate() {
                if (!fragmentReady) {
                    fragmentReady = true
                    val params = PreviewParams.Builder().setUri(Uri.fromFile(File(path))).build()
                    fragment.bindParams(params)
                }
            }
        })
        supportFragmentManager.beginTransaction().replace(R.id.root, fragment, type).commit()
        // Posted so it runs after layout, when layoutParams exist; the top margin keeps the bar
        // below the status bar that the layout flags let content draw under.
        llActionBar.post(object : Runnable {
            override fun run() {
                val params = llActionBar.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = readStatusBarHeight()
                llActionBar.layoutParams = params
            }
        })
        flClose.setOnClickListener {
            this@PreviewBrowserActivity.finish()
        }
        flShare.setOnClickListener {
            EgekitUtils.openFile(path, this)
        }
        tvTitle.text = EgekitUtils.getFileName(path)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the observer so later fragment lifecycle events no longer reach this activity's
        // listener.
        currFragment.lifecycle.removeObserver(lifecycleObserver)
    }


    /**
     * Applies the visible-bars flags once the views are set up, giving the stable full-screen
     * layout from the start.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSystemBars()
    }

}
