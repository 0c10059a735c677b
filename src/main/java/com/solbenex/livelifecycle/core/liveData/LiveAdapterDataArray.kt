/*
 * Keeps a list inside MutableLiveData so that observers hear about every change. Each mutator
 * edits the current list, creating one if none exists yet, and assigns it back to value, which
 * notifies observers even when it is the same list object. Since value is set directly, calls must
 * be made on the main thread.
 */
package com.solbenex.livelifecycle.core.liveData

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * RecyclerView Data Array를 관리하기 위한 LiveData Class
 */
class LiveAdapterDataArray<T> {
    private val _dataArray = MutableLiveData<ArrayList<T>>()
    val dataArray: LiveData<ArrayList<T>>
        get() = _dataArray

    /**
     * DataArray에 아이템 추가
     */
    fun addDataArray(data: T) {
        val newAry = _dataArray.value ?: ArrayList()
        newAry.add(data)
        _dataArray.value = newAry
    }

    fun setDataArray(dataArray: ArrayList<T>) {
        // Stores the caller's list itself, so later add or clear calls modify that same list
        // object.
        _dataArray.value = dataArray
    }

    /**
     * DataArray에 새로운 Array를 추가
     */
    fun addAllDataArray(newDataArray: ArrayList<T>) {
        val newAry = _dataArray.value ?: ArrayList()
        newAry.addAll(newDataArray)
        _dataArray.value = newAry
    }

    /**
     * 인덱스를 넘겨서 DataArray의 아이템을 가져온다.
     */
    fun getData(position: Int): T? {
        val aryData = _dataArray.value ?: return null
        // Returns null when position is at or past the end, e.g. position 3 on a 3-item list.
        return if (getDataArraySize() > position) aryData[position] else null
    }

    /**
     * DataArray 클리어
     */
    fun clearDataArray() {
        // Assigning the emptied list still notifies observers, and it makes the array non-null, so
        // isDataArrayNull becomes false.
        val newAry = _dataArray.value ?: ArrayList()
        newAry.clear()
        _dataArray.value = newAry
    }

    /**
     * DataArray 사이즈를 가져온다.
     */
    fun getDataArraySize(): Int {
        if (_dataArray.value == null) {
            return 0
        }
        return _dataArray.value!!.size
    }

    /**
     * DataArray가 생성되었는지 판단
     */
    val isDataArrayNull: Boolean
        get() = _dataArray.value == null
}
