/*
 * Checks the liveData helpers with no activity, using observeForever so that values arrive without
 * a lifecycle owner. LiveAdapterDataArray must emit the whole list after each change, and
 * LiveEvent must pass values to its latest listener. map and switchMap must follow their sources,
 * and afterTextChanged must hand on an EditText's new text.
 */
package com.solbenex.livelifecycle.core.liveData

import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveDataTest {
    @Test
    fun liveAdapterDataArrayChangesAreSeenByObservers() {
        val rows = LiveAdapterDataArray<String>()
        val seen = mutableListOf<List<String>>()
        // toList copies each emission, so later changes to the same list cannot rewrite earlier
        // entries.
        rows.dataArray.observeForever { seen += it.toList() }
        // The array starts null, and getData returns null for an index with no data.
        assertTrue(rows.isDataArrayNull)
        assertNull(rows.getData(0))

        rows.addDataArray("a")
        rows.addAllDataArray(arrayListOf("b", "c"))
        assertEquals("c", rows.getData(2))
        assertNull(rows.getData(3))
        assertEquals(3, rows.getDataArraySize())
        rows.setDataArray(arrayListOf("x"))
        rows.clearDataArray()
        // One emission per call: addAllDataArray emits once for both items, setDataArray replaces
        // the contents and clear leaves an empty list.
        assertEquals(listOf(listOf("a"), listOf("a", "b", "c"), listOf("x"), listOf()), seen)
        assertEquals(0, rows.getDataArraySize())

        val cleared = LiveAdapterDataArray<String>()
        cleared.clearDataArray()
        // Clearing an array that was never filled leaves it empty rather than null.
        assertFalse(cleared.isDataArrayNull)
    }

    @Test
    fun liveEventCallsTheLatestListener() {
        val event = LiveEvent<String>()
        // A call with no listener set must simply do nothing.
        event.call("nobody listens")
        var heard: String? = null
        event.setOnClickListener(object : LiveEvent.OnClickListener<String> {
            override fun onClick(value: String?) {
                heard = "interface $value"
            }
        })
        event.call("a")
        assertEquals("interface a", heard)
        event.setOnClickListener { heard = "lambda $it" }
        event.call("b")
        assertEquals("lambda b", heard)
    }

    @Test
    fun mapAndSwitchMapFollowTheirSources() {
        val source = MutableLiveData<Int>()
        val doubled = mutableListOf<Int>()
        source.map { it * 2 }.observeForever { doubled += it }
        val positive = MutableLiveData("positive")
        val negative = MutableLiveData("negative")
        var switched: String? = null
        source.switchMap { if (it > 0) positive else negative }.observeForever { switched = it }

        source.value = 1
        assertEquals("positive", switched)
        source.value = -1
        assertEquals("negative", switched)
        // After the switch to negative, changes to positive are ignored. Meanwhile map records 1
        // and -1 doubled, giving 2 and -2.
        positive.value = "dropped"
        assertEquals("negative", switched)
        negative.value = "followed"
        assertEquals("followed", switched)
        assertEquals(listOf(2, -2), doubled)
    }

    @Test
    fun afterTextChangedHandsOnTheText() {
        val edit = EditText(RuntimeEnvironment.getApplication())
        var text: String? = null
        edit.afterTextChanged { text = it.toString() }
        // setText triggers afterTextChanged with the new text.
        edit.setText("apple")
        assertEquals("apple", text)
    }
}
