/*
 * Lists the two preview kinds; their names serve as intent extras and fragment tags.
 */
package com.cybezo.egekit.preview

enum class PreviewType constructor(s: String) {
    Pdf("pdf"),
    Image("image")
}
