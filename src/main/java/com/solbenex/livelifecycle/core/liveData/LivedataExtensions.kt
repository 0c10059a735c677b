/*
 * LiveData map and switchMap built on MediatorLiveData, plus an EditText helper that reports text
 * only after it changes.
 */
package com.solbenex.livelifecycle.core.liveData

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

inline fun <X, Y> LiveData<X>.map(crossinline block: (X) -> Y): LiveData<Y> {
    // The mediator observes its source only while it has an active observer itself, so block runs
    // only then.
    return MediatorLiveData<Y>().also { data ->
        data.addSource(this) { data.value = block(it) }
    }
}

inline fun <X, Y> LiveData<X>.switchMap(crossinline block: (X) -> LiveData<Y>): LiveData<Y> {
    return MediatorLiveData<Y>().also { data ->
        data.addSource(this, object : Observer<X> {
            var source: LiveData<Y>? = null

            override fun onChanged(value: X) {
                val newLiveData = block(value)
                // If the same LiveData comes back, the existing subscription is kept; a different
                // one replaces the old source, so only the latest inner LiveData feeds the result.
                if (source == newLiveData) return
                source?.let { data.removeSource(it) }

                source = newLiveData
                source?.let {
                    data.addSource(it) {
                        data.value = it
                    }
                }
            }
        })
    }
}

inline fun EditText.afterTextChanged(crossinline block: (Editable?) -> Unit) {
    // Each call adds a further watcher, whose other two callbacks do nothing.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = block(s)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })
}
