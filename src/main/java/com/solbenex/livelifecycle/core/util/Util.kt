package com.solbenex.livelifecycle.core.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Util {
    /**
     * True only when there are results and every one is granted.
     */
    fun verifyPermissions(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * True only when every permission is granted to the context.
     */
    fun checkPermission(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
