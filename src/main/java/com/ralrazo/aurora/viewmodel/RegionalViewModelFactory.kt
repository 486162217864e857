package com.ralrazo.aurora.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegionalViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only RegionalViewModel or its supertypes are accepted; any other class throws, which
        // makes the unchecked cast hold.
        if (modelClass.isAssignableFrom(RegionalViewModel::class.java)) {
            return RegionalViewModel(context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
