/*
 * Stores an optional fragment alongside an abstract commit that subclasses implement.
 */
package com.solbenex.livelifecycle.core.util

import androidx.fragment.app.Fragment

abstract class DeferredFragmentTransaction {
    /**
     * Null until set; the setter accepts only non-null values, so it is never cleared back to
     * null.
     */
    private var replaceingFragment: Fragment? = null

    abstract fun commit()

    fun getReplaceingFragment(): Fragment? {
        return replaceingFragment
    }

    fun setReplaceingFragment(replaceingFragment: Fragment) {
        this.replaceingFragment = replaceingFragment
    }
}
