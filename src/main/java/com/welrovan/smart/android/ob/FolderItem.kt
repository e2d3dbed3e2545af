package com.welrovan.smart.android.ob

/**
 * A folder groups apps by display name.
 */
data class FolderItem(
    val name: String,
    val apps: List<LocalAppInfo> // All apps inside this folder
)
