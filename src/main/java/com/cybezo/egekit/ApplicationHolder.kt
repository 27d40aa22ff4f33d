/*
 * Reading context before MainActivity.onCreate sets it throws
 * UninitializedPropertyAccessException.
 */
package com.cybezo.egekit

import android.content.Context

/**
 * Holds the application context for code that runs without an activity. MainActivity sets it at
 * start.
 */
object ApplicationHolder {
    lateinit var context: Context
}
