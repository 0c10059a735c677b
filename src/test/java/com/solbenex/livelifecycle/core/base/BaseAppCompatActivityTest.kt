package com.solbenex.livelifecycle.core.base

import android.os.Bundle
import com.solbenex.livelifecycle.core.dialog.LoadingDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseAppCompatActivityTest {

    class TestActivity : BaseAppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun startLoadingShowsTheDialogAndStopLoadingTakesItAway() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        fun loading() = activity.supportFragmentManager.fragments.filterIsInstance<LoadingDialog>()

        activity.stopLoading()
        assertTrue(loading().isEmpty())

        activity.startLoading()
        assertTrue(loading().single().dialog!!.isShowing)

        activity.stopLoading()
        assertTrue(loading().isEmpty())
    }
}
