/*
 * Immutable record pairing a version string with its notes and URL.
 */
package com.fenbevia.novaindirici

data class UpdateInfo(val version: String, val notes: String, val url: String)
