// Stands in for data binding's generated code: DataBindingUtil creates this mapper, which an
// Android Gradle build writes for each app and no Maven build here can. It returns the example's
// bindings for its layouts, and null for any other layout.
package androidx.databinding

import android.view.View
import com.solbenex.livelifecycle.example.R
import com.solbenex.livelifecycle.example.databinding.ActivityExampleBinding
import com.solbenex.livelifecycle.example.databinding.ItemExampleBinding

class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_example -> ActivityExampleBinding(view)
            R.layout.item_example -> ItemExampleBinding(view)
            else -> null
        }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
