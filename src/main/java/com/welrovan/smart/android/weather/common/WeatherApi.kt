/*
 * Reports whether the network is available by handing the context to Utilities.isNetworkAvailable.
 */
package com.welrovan.smart.android.weather.common

import android.content.Context
import com.welrovan.smart.android.Utilities

object WeatherApi {

    fun isNetworkAvailable(context: Context): Boolean = Utilities.isNetworkAvailable(context)
}
