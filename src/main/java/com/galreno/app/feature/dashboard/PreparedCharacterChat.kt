/*
 * Holds a user message together with earlier history, pet memory state and memory context as one
 * value.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.LocalChatMessage
import com.galreno.app.core.database.LocalPetMemoryState
import com.galreno.app.core.network.MemoryContextDto

data class PreparedCharacterChat(
  val userMessage: LocalChatMessage,
  val priorHistory: List<LocalChatMessage>,
  val memoryState: LocalPetMemoryState,
  val memoryContext: MemoryContextDto,
)
