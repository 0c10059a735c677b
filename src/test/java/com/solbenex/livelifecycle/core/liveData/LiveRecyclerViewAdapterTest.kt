/*
 * Uses ExampleActivity's list to check that FruitAdapter's rows follow its data and that each view
 * holder acts as a lifecycle owner. The local rows() idles the main looper so that RecyclerView
 * layout runs, then reads each child TextView in order. The test adds, removes, replaces and
 * clears rows, then checks that a recycled holder can be observed while detached.
 */
package com.solbenex.livelifecycle.core.liveData

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.solbenex.livelifecycle.example.ExampleActivity
import com.solbenex.livelifecycle.example.Fruit
import com.solbenex.livelifecycle.example.FruitAdapter
import com.solbenex.livelifecycle.example.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveRecyclerViewAdapterTest {
    @Test
    fun rowsFollowTheDataAndLiveWhileAttached() {
        val list = Robolectric.buildActivity(ExampleActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as FruitAdapter
        fun rows(): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        assertEquals(listOf("Apple", "Banana", "Cherry", "Plum"), rows())
        val holder = list.findViewHolderForAdapterPosition(0) as LiveRecyclerViewAdapter.CustomViewHolder<*>
        // Each holder is its binding's lifecycle owner and is STARTED while attached.
        assertSame(holder, holder.binding.lifecycleOwner)
        assertEquals(Lifecycle.State.STARTED, holder.lifecycle.currentState)

        adapter.addData(Fruit("Kiwi"))
        adapter.removeData(0)
        // Removing index 9 from four rows is ignored. So adding Kiwi and removing index 0 leaves
        // Banana, Cherry, Plum and Kiwi.
        adapter.removeData(9)
        assertEquals(listOf("Banana", "Cherry", "Plum", "Kiwi"), rows())
        adapter.setDataArray(arrayListOf(Fruit("Fig")))
        assertEquals(listOf("Fig"), rows())
        // Keeps Fig's holder to check that the next row reuses it.
        val recycled = list.findViewHolderForAdapterPosition(0) as LiveRecyclerViewAdapter.CustomViewHolder<*>
        adapter.clearData()
        assertEquals(listOf<String>(), rows())
        // Observed while detached, as a recycled row is bound before it is attached again
        var seen = ""
        MutableLiveData("Kiwi").observe(recycled) { seen = it }
        adapter.addData(Fruit("Kiwi"))
        assertEquals(listOf("Kiwi"), rows())
        assertSame(recycled, list.findViewHolderForAdapterPosition(0))
        // The value is checked once the reused holder is attached again and shows Kiwi.
        assertEquals("Kiwi", seen)
    }
}
