package com.zaltavio.app.ezzerecharge.base

interface InteractionListener<T> {
    fun setInteractionListener(listener: (item: T) -> Unit) {}
    fun setInteractionListener(listener: (arr1: T, arr2: Any?) -> Unit) {}
    fun onDismiss() {}
}
