package com.solbenex.livelifecycle.example

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the host for ExampleActivity under Robolectric and prints what its screen
 * shows. Not a test; the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println(activity.findViewById<TextView>(R.id.title).text)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        for (i in 0 until list.childCount) {
            println((list.getChildAt(i) as TextView).text)
        }
    }
}
