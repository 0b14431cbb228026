/*
 * Immutable record of one media item: link, title, optional metadata, duration, heights.
 */
package com.fenbevia.novaindirici

data class MediaInfo(
    val url: String,
    val title: String,
    val uploader: String?,
    val thumbnail: String?,
    val duration: Int,
    val site: String?,
    val heights: List<Int>
)
