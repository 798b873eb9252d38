/*
 * Keeps a static reference to the main activity and turns lambdas into LiveData observers.
 */
package me.keyvalue.sanqianbrowser.activity

import androidx.lifecycle.Observer

object ActivityHolder {
    lateinit var activity: TTMainActivity006
}

class ObserverWrapper<T>(private val handler: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = handler(value)
}
