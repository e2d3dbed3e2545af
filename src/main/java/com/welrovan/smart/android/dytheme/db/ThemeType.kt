package com.welrovan.smart.android.dytheme.db

/** A theme downloaded as a folder of files, or one installed as its own package. */
enum class ThemeType { DyTheme, Package }
