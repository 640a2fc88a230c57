package com.galreno.app.feature.dashboard

/**
 * The short form of a requested look shown while it is generated: spaces collapsed, trailing
 * punctuation dropped, first letter lower-cased, at most 60 characters.
 */
fun canonicalOutfitDisplayItem(prompt: String): String =
    prompt.trim()
        .replace(Regex("\\s+"), " ")
        .trimEnd('.', '!', '?', ',', ';', ':', '…')
        .take(60)
        .trimEnd()
        .replaceFirstChar { it.lowercaseChar() }
