package com.galreno.app.feature.create

// Ready once generation is running and the persisted revision matches the current state's pending one.
internal fun isCreatePetReady(input: Pair<CreatePetState, CreatePendingRevision>): Boolean {
  val (state, persisted) = input
  // Both must hold; a stale persisted revision keeps this false even while generation runs.
  return state.generation is GenerationStatus.Running && state.pendingRevision() == persisted
}
