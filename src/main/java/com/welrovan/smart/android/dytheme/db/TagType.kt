package com.welrovan.smart.android.dytheme.db

/** What a store item, or a master row (category, tag, colour), belongs to. */
enum class TagType { Theme, Wallpaper }
