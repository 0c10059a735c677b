/*
 * Declares three callbacks, for starting loading, stopping loading and finishing the activity, for
 * an implementer to supply.
 */
package com.solbenex.livelifecycle.core.listener

interface OnPresetListener {
    fun startLoading()
    fun stopLoading()
    fun finishActivity()
}
