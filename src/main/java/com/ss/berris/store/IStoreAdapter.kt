package com.ss.berris.store

/** The list of a store page that PayableAdapterImpl prices and marks purchased. */
interface IStoreAdapter<T> {
    fun getData(): List<T>
    fun notifyDataSetChanged()
}
