/*
 * Holds at most one click listener and passes values from call to it. Setting a listener replaces
 * the previous one, the lambda overload wraps the lambda in the interface, and call does nothing
 * when no listener is set.
 */
package com.solbenex.livelifecycle.core.liveData

open class LiveEvent<T> {

    interface OnClickListener<T> {
        fun onClick(value: T? = null)
    }

    private var onClickListener: OnClickListener<T>? = null

    fun setOnClickListener(listener: OnClickListener<T>) {
        onClickListener = listener
    }

    fun setOnClickListener(listener: (T?) -> Unit) {
        onClickListener = object : OnClickListener<T> {
            override fun onClick(value: T?) {
                listener(value)
            }
        }
    }

    fun call(value: T? = null) {
        onClickListener?.onClick(value)
    }
}
