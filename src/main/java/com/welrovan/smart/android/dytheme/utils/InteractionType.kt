package com.welrovan.smart.android.dytheme.utils

/** What a user did with a store item. */
enum class InteractionType { View, Like, Download }
