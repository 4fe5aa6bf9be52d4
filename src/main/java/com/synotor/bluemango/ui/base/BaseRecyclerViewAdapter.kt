package com.synotor.bluemango.ui.base

import androidx.recyclerview.widget.RecyclerView

/**
 * 通用Adapter
 */
abstract class BaseRecyclerViewAdapter<T : RecyclerView.ViewHolder>: RecyclerView.Adapter<T>() {

}
