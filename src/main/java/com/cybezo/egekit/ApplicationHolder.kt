package com.cybezo.egekit

import android.content.Context

/**
 * Holds the application context for code that runs without an activity. MainActivity sets it at
 * start; context and getApplicationContext() read the same value.
 */
object ApplicationHolder {
    lateinit var context: Context

    fun getApplicationContext(): Context = context
}
