/*
 * Checks three dashboard rules under Robolectric: how DashboardReply splits a long reply into
 * capitalised portions, which chat failures keep the pending chat stored, and that
 * DailyProactiveCoordinator saves at most one proactive message per day. Each test starts from
 * DashboardTestFixture, which resets the shared backend and stores the pet, then uses its own
 * GalrenoDatabase and PetLocalRepository. Statuses forced on the backend drive the failure cases,
 * and its request log shows how many proactive posts were made.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.background.TemporalTestConfig
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.feature.create.FeatureAdapterException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the dashboard jobs rest on: reply portions, durable chat failures and the daily
 * proactive limit, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardRulesTest {
    private lateinit var fixture: DashboardTestFixture
    private lateinit var database: GalrenoDatabase
    private lateinit var repository: PetLocalRepository
    /**
     * Handed to RealDashboardChatAdapter for work it launches after a reply. SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    private val postReplyScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun storePet() {
        fixture = DashboardTestFixture()
        fixture.storePet()
        // storePet writes through its own short-lived database instance, so this one is opened
        // separately for the test body.
        database = GalrenoDatabase.build(fixture.context)
        repository = PetLocalRepository(database)
    }

    @After
    fun close() {
        // The scope is cancelled before the database is closed, so adapter work still running from
        // a reply is stopped first.
        postReplyScope.cancel()
        database.close()
    }

    @Test
    fun longRepliesShowInCapitalizedPortionsWithOneEllipsisWhileMoreFollow() {
        // The text is 8 + 3 × 57 + 5 = 184 characters, more than one 120-character portion. Every
        // sentence after the first starts in lower case, so capitalisation is checked too.
        val text = "привет! " + "я сегодня гулял по лесу и видел очень много интересного. ".repeat(3) + "а ты?"
        val reply = DashboardReply("r1", text)

        assertTrue(reply.portions.size > 1)
        assertTrue(reply.portions.all { it.length <= 120 && it.first().isUpperCase() })
        // Joining the portions with single spaces gives back the capitalised text, so the split
        // drops nothing but the spaces between portions.
        assertEquals(reply.portions.joinToString(" "), text.withCapitalizedSentenceStarts().trim())
        // While a later portion exists, the visible text is the current portion with one ellipsis
        // added.
        assertEquals(reply.portions[0] + "…", reply.visibleText)
        val last = reply.copy(portionIndex = reply.portions.lastIndex)
        assertFalse(last.hasNextPortion)
        assertEquals(reply.portions.last(), last.visibleText)
        assertTrue(last.visibleText.endsWith("интересного. А ты?"))
        // An index past the last portion shows the raw text unchanged, still in lower case.
        assertEquals(text, reply.copy(portionIndex = 99).visibleText)

        // Explicit portions replace the split of the text. The first portion already ends in "…",
        // and the expected "Ну…" shows that no second ellipsis is added, though the portion is
        // still capitalised.
        val explicit = DashboardReply("r2", "ignored", explicitPortions = listOf("ну…", "всё"))
        assertEquals("Ну…", explicit.visibleText)
        // Blank text yields no portions at all.
        assertEquals(emptyList<String>(), splitDashboardReplyPortions("   "))
    }

    @Test
    fun pendingChatSurvivesOnlyFailuresThatAllowARetry() {
        val adapter = RealDashboardChatAdapter(fixture.featureApi(), fixture.accountId, repository, postReplyScope)
        fixture.backend.forceStatus("/api/android/chat", 503)
        // A 503 surfaces as a Server failure, which allows a retry, so the pending chat stays
        // stored.
        assertEquals(FeatureFailureKind.Server, failureOf { adapter.reply(PendingChatRequest("chat-retry", "Привет"), fixture.pet) })
        assertNotNull(runBlocking { repository.getPendingChat(fixture.accountId, "chat-retry") })

        fixture.backend.forceStatus("/api/android/chat", 409)
        // A 409 is a Conflict, a final failure, so the pending chat is removed.
        assertEquals(FeatureFailureKind.Conflict, failureOf { adapter.reply(PendingChatRequest("chat-final", "Привет"), fixture.pet) })
        assertNull(runBlocking { repository.getPendingChat(fixture.accountId, "chat-final") })

        // A refused message gets the pet's own answer, stored like a real exchange.
        fixture.backend.forceStatus("/api/android/chat", 400)
        // With a 400 the call does not throw. It returns the fallback reply instead.
        val fallback = runBlocking { adapter.reply(PendingChatRequest("chat-refused", "Привет"), fixture.pet) }
        assertEquals(chatFallbackReplyOrNull(FeatureFailure(FeatureFailureKind.BadRequest)), fallback.text)
        // The fallback leaves happiness where it was.
        assertEquals(fixture.pet.happiness, fallback.updatedPet.happiness)
        assertEquals(fallback.text, runBlocking { repository.recentChatMessages(fixture.accountId, fixture.pet.petId, 10) }.last().text)
    }

    @Test
    fun onlyOneProactiveMessageIsSavedPerDay() {
        val coordinator = DailyProactiveCoordinator(fixture.accountId, repository, fixture.featureApi())
        val now = TemporalTestConfig.nowEpochMillis()
        val hour = 60 * 60_000L

        // The first call at now is due and saves a message.
        assertTrue(runBlocking { coordinator.generateIfDue(fixture.pet, now) })
        // Two hours later the call is not due. The request count below shows that it posts
        // nothing.
        assertFalse(runBlocking { coordinator.generateIfDue(fixture.pet, now + 2 * hour) })
        assertTrue(runBlocking { coordinator.generateIfDue(fixture.pet, now + 25 * hour) })
        // Exactly two posts: one from each call that was due.
        assertEquals(2, fixture.backend.requests().count { it == "POST /api/android/proactive" })
    }

    /**
     * Runs the block and returns the kind of the FeatureAdapterException it throws. If the block
     * succeeds or throws another type, the cast fails and so does the test.
     */
    private fun failureOf(block: suspend () -> Unit): FeatureFailureKind =
        (runBlocking { runCatching { block() }.exceptionOrNull() } as FeatureAdapterException).failure.kind
}
