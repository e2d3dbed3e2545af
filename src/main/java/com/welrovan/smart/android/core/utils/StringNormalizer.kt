package com.welrovan.smart.android.core.utils

import java.text.Normalizer

/** Turns names into a form for matching search queries: lower case, single spaces, accents dropped. */
object StringNormalizer {

    /** The normalized text. */
    data class Result(val text: String)

    fun normalizeWithResult(input: String, keepAccents: Boolean): Result {
        /**
         * E.g. "  Café\t Noir " becomes "café noir", or "cafe noir" without accents. Kotlin's
         * lowercase() ignores the device locale.
         */
        var text = input.trim().lowercase().replace(Regex("\\s+"), " ")
        if (!keepAccents) {
            // NFD splits "é" into "e" plus a combining mark, which \p{Mn} removes.
            text = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
        }
        return Result(text)
    }
}
