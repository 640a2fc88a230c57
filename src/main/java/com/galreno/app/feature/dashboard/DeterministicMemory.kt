package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.DeterministicMemoryFact

/**
 * What one chat message asks to forget or states plainly: forgetKey "*" forgets everything,
 * forgetText forgets memories containing it.
 */
data class DeterministicMemoryWork(
    val forgetKey: String?,
    val forgetText: String?,
    val facts: List<DeterministicMemoryFact>,
)

private val forgetAll = Regex("забудь (всё|все|обо мне)", RegexOption.IGNORE_CASE)
private val forgetAbout = Regex("забудь (?:про|о|об) ([^.!?]+)", RegexOption.IGNORE_CASE)
private val nameStatement = Regex("меня зовут ([\\p{L}-]{2,40})", RegexOption.IGNORE_CASE)
private val likeStatement = Regex("я (?:очень )?люблю ([^.!?,]{2,80})", RegexOption.IGNORE_CASE)

/**
 * Reads forgets and plain facts from a message by fixed phrases ("забудь всё", "забудь про …",
 * "меня зовут …", "я люблю …"), so they are stored before the backend is asked.
 */
fun extractDeterministicMemory(message: String, nowEpochMillis: Long): DeterministicMemoryWork {
    val forgetKey = if (forgetAll.containsMatchIn(message)) "*" else null
    val forgetText = forgetAbout.find(message)?.groupValues?.get(1)?.trim()?.takeIf { forgetKey == null }
    val facts = buildList {
        nameStatement.find(message)?.groupValues?.get(1)?.let { name ->
            add(DeterministicMemoryFact("name", "Хозяина зовут ${name.replaceFirstChar { it.uppercaseChar() }}", "name", 1.0, 0.9, null, listOf("profile")))
        }
        likeStatement.find(message)?.groupValues?.get(1)?.trim()?.let { liked ->
            add(DeterministicMemoryFact("preference", "Хозяин любит $liked", "likes:${liked.lowercase()}", 0.8, 0.6, null, listOf("preference")))
        }
    }
    return DeterministicMemoryWork(forgetKey, forgetText, if (forgetKey == null && forgetText == null) facts else emptyList())
}
