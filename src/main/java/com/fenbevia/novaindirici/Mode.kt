/*
 * Two-valued choice between VIDEO and AUDIO, carrying no further data.
 */
package com.fenbevia.novaindirici

enum class Mode { VIDEO, AUDIO }
