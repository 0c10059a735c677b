package com.solbenex.livelifecycle.core.liveData

import androidx.lifecycle.ViewModel

/**
 * RecyclerView Model 인 LiveRowData를 상속받아 사용
 */
open class LiveRowData : ViewModel()
