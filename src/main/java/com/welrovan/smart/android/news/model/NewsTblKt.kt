/*
 * Builds a list of three default NewsTbl rows with ids 1, 2 and 3.
 */
@file:JvmName("NewsTblKt")

package com.welrovan.smart.android.news.model

fun emptyTbl(): List<NewsTbl> {
    return listOf(
        NewsTbl(1),
        NewsTbl(2),
        NewsTbl(3),
    )
}
