/*
 * Pairs a local id with an interaction type and a timestamp.
 */
package com.welrovan.smart.android.dytheme.utils

data class UserInteraction (val localId: Int, val interactionType : InteractionType, val timestamp : Long)
