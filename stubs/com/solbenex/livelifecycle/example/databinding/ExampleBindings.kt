// Stands in for data binding's generated code: an Android Gradle build writes a binding class for
// each layout, and no Maven build here can. These hold the views that the example looks up; the
// layouts have no binding expressions, so there is nothing to execute.
package com.solbenex.livelifecycle.example.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.solbenex.livelifecycle.example.R

abstract class ExampleBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    init {
        setRootTag(root)
    }

    override fun executeBindings() = Unit

    override fun invalidateAll() = Unit

    override fun hasPendingBindings() = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

/** layout/activity_example */
class ActivityExampleBinding(root: View) : ExampleBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val list: RecyclerView = root.findViewById(R.id.list)
}

/** layout/item_example */
class ItemExampleBinding(root: View) : ExampleBinding(root) {
    val text = root as TextView
}
