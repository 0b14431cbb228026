/*
 * A DisposableEffectResult whose dispose does nothing, so disposing it releases nothing.
 */
package com.fenbevia.novaindirici

import androidx.compose.runtime.DisposableEffectResult

class NovaRootDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
