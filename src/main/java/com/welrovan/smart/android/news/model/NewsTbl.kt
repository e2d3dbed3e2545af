/*
 * Room entity for a stored news row; only id must be given, and every other column has a fixed
 * default.
 */
package com.welrovan.smart.android.news.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * time defaults to the clock in milliseconds, read when each instance is built, so two NewsTbl(1)
 * objects made at different moments differ in time and are not equal.
 */
@Entity
data class NewsTbl(

    @PrimaryKey val id: Int,
    val title: String = "Amitabh Bachchan एक वायरस हैं? जानिए 'बिग बी' के लिए किसने कही ये बात? वजह जानकर चौंक जाएंगे आप Read more...",
    val desc: String = "Amitabh Bachchan एक वायरस हैं? जानिए 'बिग बी' के लिए किसने कही ये बात? वजह जानकर चौंक जाएंगे आप ",
    val image: String = "https://imagesvs.oneindia.com/webp/hi/img/2025/07/f9411163-b04c-4859-8b16-8e8fd637926f2-1752652967.jpg",
    val link: String = "https://hindi.oneindia.com/news/entertainment/veteran-actor-kiran-kumar-says-amitabh-bachchan-is-a-virus-know-why-and-read-his-profile-hindi-1340797.html",
    val source: String = "Taboola",
    val sourceImage: String = "https://imagesvs.oneindia.com/images/oneindia-favicon-big-1749713787497.png",
    val time: Long = System.currentTimeMillis()

)
