/*
 * A search entry pairing a display name with its tag type, an untyped value, a tag flag and a
 * mutable relevance score.
 */
package com.welrovan.smart.android.dytheme.model

import com.welrovan.smart.android.core.utils.StringNormalizer
import com.welrovan.smart.android.dytheme.db.TagType

data class SearchModel(
    val name: String,
    val type: TagType,
    val v: Any,
    val isTag: Boolean = false,
    var relevance: Int = 0
) {

    /**
     * Normalizes the name again on every call, since no result is cached.
     */
    fun queryNormalized(): StringNormalizer.Result {
        return StringNormalizer.normalizeWithResult(name, false)
    }

}
