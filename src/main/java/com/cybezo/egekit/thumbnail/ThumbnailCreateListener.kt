/*
 * Callback pair through which both thumbnail tasks report an exception or the resulting path.
 */
package com.cybezo.egekit.thumbnail

interface ThumbnailCreateListener {
    fun onError(e: Exception)
    fun onSuccess(path: String)
}
