/*
 * Callback contract with no-op defaults, so implementers override only the callbacks they need.
 */
package com.zaltavio.app.ezzerecharge.base

interface InteractionListener<T> {
    fun setInteractionListener(listener: (item: T) -> Unit) {}
    fun setInteractionListener(listener: (item: T, position: Any?) -> Unit) {}
    fun onDismiss() {}
}
