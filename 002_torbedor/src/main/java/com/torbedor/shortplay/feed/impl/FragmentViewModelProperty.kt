package com.torbedor.shortplay.feed.impl

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view model of [clazz], shared by everything in the fragment's activity. */
class FragmentViewModelProperty<T : ViewModel>(private val clazz: Class<T>) : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        ViewModelProvider(thisRef.requireActivity()).get(clazz)
}
