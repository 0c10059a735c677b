/*
 * Declares a single no-argument callback, onAction, for a caller to invoke.
 */
package com.solbenex.livelifecycle.core.listener

interface OnDeferredListener {
    fun onAction()
}
