/*
 * Shows a RecyclerView of fruits held in a view model, under a title that counts them. onCreate
 * inflates the layout through data binding, fetches ExampleViewModel and gives the list a
 * FruitAdapter. It then observes the same dataArray twice: one observer hands each new array to
 * the adapter, and the other maps it to a count string for the title. The view model adds four
 * fruits in init, so the first value gives four rows and "4 fruits".
 */
package com.solbenex.livelifecycle.example

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import com.solbenex.livelifecycle.core.base.BaseAppCompatActivity
import com.solbenex.livelifecycle.core.liveData.LiveAdapterDataArray
import com.solbenex.livelifecycle.core.liveData.LiveRecyclerViewAdapter
import com.solbenex.livelifecycle.core.liveData.LiveRowData
import com.solbenex.livelifecycle.core.liveData.map
import com.solbenex.livelifecycle.example.databinding.ActivityExampleBinding
import com.solbenex.livelifecycle.example.databinding.ItemExampleBinding

/**
 * A list of fruits under a title that counts them.
 */
class ExampleActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = contentViewDataBinding<ActivityExampleBinding>(R.layout.activity_example)
        val model = viewModel(ExampleViewModel::class.java)
        val adapter = FruitAdapter(this)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        // Both observers are tied to the activity, so updates reach the views only while it is
        // started.
        model.fruits.dataArray.observe(this) { adapter.setDataArray(it) }
        model.fruits.dataArray.map { "${it.size} fruits" }.observe(this) { binding.title.text = it }
    }
}

class Fruit(val name: String) : LiveRowData()

class ExampleViewModel : ViewModel() {
    val fruits = LiveAdapterDataArray<Fruit>()

    init {
        fruits.addAllDataArray(arrayListOf(Fruit("Apple"), Fruit("Banana"), Fruit("Cherry"), Fruit("Plum")))
    }
}

class FruitAdapter(context: Context) : LiveRecyclerViewAdapter<ItemExampleBinding, Fruit>(context) {
    override val layoutId = R.layout.item_example

    override fun onViewHolder(binding: ItemExampleBinding, position: Int) {
        // getData returns null past the end of the data, hence the safe call on name.
        binding.text.text = getData(position)?.name
    }
}
