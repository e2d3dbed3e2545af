package com.welrovan.smart.android.dytheme.db

/** The outcome of DyApiService.init. */
enum class InitResult { SUCCESS, ATTEMPT_FAILED, FAILED }
