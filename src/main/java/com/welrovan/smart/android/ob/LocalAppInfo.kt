/*
 * Keyed by component and user; mutable folder, title and icon stay outside equals.
 */
package com.welrovan.smart.android.ob

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.UserHandle

data class LocalAppInfo(
    val componentName: ComponentName,
    val user: UserHandle?
){

    var folder: String? = null
    var title: String=""
    var icon:Drawable?=null

}
