package com.galreno.app.feature.dashboard

/**
 * Longest portion the speech bubble shows at once; a longer sentence is cut between words.
 */
private const val MaxReplyPortionLength = 120

private val sentenceEnd = Regex("(?<=[.!?…])\\s+")

/**
 * Splits a reply into bubble-sized portions: whole sentences are packed together up to 120
 * characters. Blank text gives no portions.
 */
fun splitDashboardReplyPortions(text: String): List<String> {
    val portions = mutableListOf<String>()
    var current = ""
    text.trim().split(sentenceEnd).filter { it.isNotBlank() }.flatMap(::splitLongSentence).forEach { sentence ->
        current = when {
            current.isEmpty() -> sentence
            current.length + 1 + sentence.length <= MaxReplyPortionLength -> "$current $sentence"
            else -> {
                portions += current
                sentence
            }
        }
    }
    if (current.isNotEmpty()) portions += current
    return portions
}

private fun splitLongSentence(sentence: String): List<String> {
    if (sentence.length <= MaxReplyPortionLength) return listOf(sentence)
    val pieces = mutableListOf<String>()
    var current = ""
    sentence.split(' ').filter { it.isNotEmpty() }.forEach { word ->
        current = when {
            current.isEmpty() -> word
            current.length + 1 + word.length <= MaxReplyPortionLength -> "$current $word"
            else -> {
                pieces += current
                word
            }
        }
    }
    if (current.isNotEmpty()) pieces += current
    return pieces
}

/**
 * Upper-cases the first letter of the text and of every sentence after ".", "!", "?" or "…".
 */
fun String.withCapitalizedSentenceStarts(): String {
    val result = StringBuilder(length)
    var sentenceStart = true
    forEach { char ->
        when {
            sentenceStart && char.isLetter() -> {
                result.append(char.uppercaseChar())
                sentenceStart = false
            }
            else -> {
                result.append(char)
                if (char in ".!?…") sentenceStart = true else if (!char.isWhitespace()) sentenceStart = false
            }
        }
    }
    return result.toString()
}
