/*
 * Base RecyclerView adapter that inflates a data-binding layout for each row and gives each view
 * holder its own lifecycle, so LiveData bound in a row updates only while that row is attached.
 * Subclasses supply layoutId and fill each row in onViewHolder. The adapter keeps items in its own
 * list, and its data methods change that list, notifying RecyclerView only when refresh is true.
 */
package com.solbenex.livelifecycle.core.liveData

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

abstract class LiveRecyclerViewAdapter<VB : ViewDataBinding, AD : LiveRowData>(private val context: Context) : RecyclerView.Adapter<LiveRecyclerViewAdapter.CustomViewHolder<VB>>() {
    private val dataArray = ArrayList<AD>()

    /**
     * Acting as a LifecycleOwner lets each row observe LiveData on its own: INITIALIZED at
     * creation, STARTED on attach so observers are active, CREATED on detach.
     */
    class CustomViewHolder<VB : ViewDataBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root), LifecycleOwner {
        private val lifecycleRegistry = LifecycleRegistry(this)

        init {
            lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        }

        fun markAttach() {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
        }

        fun markDetach() {
            // CREATED pauses LiveData observers tied to this holder, and keeps them and any new ones
            // for when a recycled holder is attached again.
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry
    }

    @get:LayoutRes
    abstract val layoutId: Int
    abstract fun onViewHolder(binding: VB, position: Int)

    override fun getItemCount(): Int {
        return dataArray.size
    }

    /* Adapter - onCreateViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder<VB> {
        val layoutInflater = LayoutInflater.from(context)
        val binding = DataBindingUtil.inflate<VB>(layoutInflater, layoutId, parent, false)
        val viewHolder = CustomViewHolder(binding)
        // Using the holder rather than the screen as owner ties the row's bound observers to that
        // row's attach state.
        binding.lifecycleOwner = viewHolder
        return viewHolder
    }

    /* Adapter - onBindViewHolder */
    override fun onBindViewHolder(holder: CustomViewHolder<VB>, position: Int) {
        onViewHolder(holder.binding, position)
    }

    override fun onViewAttachedToWindow(holder: CustomViewHolder<VB>) {
        super.onViewAttachedToWindow(holder)
        holder.markAttach()
    }

    override fun onViewDetachedFromWindow(holder: CustomViewHolder<VB>) {
        super.onViewDetachedFromWindow(holder)
        holder.markDetach()
    }

    /*****************************************
     *  Adapter Data Control
     *****************************************/
    fun addData(data: AD, refresh: Boolean = true) {
        dataArray.add(data)
        if(refresh) {
            // The new item sits at the end, so its index after the add is size - 1; e.g. adding to
            // 4 items notifies position 4.
            notifyItemInserted(dataArray.size - 1)
        }
    }


    fun addAllDataArray(array: ArrayList<AD>, refresh: Boolean = true) {
        dataArray.addAll(array)
        if (refresh) {
            notifyDataSetChanged()
        }
    }

    fun setDataArray(array: ArrayList<AD>, refresh: Boolean = true) {
        // Both steps skip notification so RecyclerView is told once, after the swap; items are
        // copied into the adapter's own list.
        clearDataArray(false)
        addAllDataArray(array, false)
        if (refresh) {
            notifyDataSetChanged()
        }
    }

    /**
     * Returns null for positions at or past the end.
     */
    fun getData(position: Int): AD? = if (dataArray.size > position) dataArray[position]
    else null

    /**
     * Returns the internal list itself; edits made through it send no notify calls.
     */
    fun getDataArray() = dataArray

    fun removeData(position: Int, refresh: Boolean = true) {
        // Positions at or past the end are ignored without notifying.
        if(dataArray.size > position){
            dataArray.removeAt(position)
            if (refresh) { notifyItemRemoved(position) }
        }
    }

    /**
     * Behaves the same as clearDataArray.
     */
    fun clearData(refresh: Boolean = true) {
        dataArray.clear()
        if (refresh) { notifyDataSetChanged() }
    }

    fun clearDataArray(refresh: Boolean = true) {
        dataArray.clear()
        if (refresh) { notifyDataSetChanged() }
    }
}
