/*
 * Checks how notification extras become a destination. notificationDeepLinkExtras reads a Bundle
 * into NotificationDeepLinkExtras, and RepositoryWebAppDataGateway.resolveNotificationDeepLink
 * turns that into Story, Travel or Dashboard by looking up what the fixture's account has stored.
 * One test stores a scheduled story and a travel video asset for pet-1, then resolves four bundles
 * against them. The other tests check that each extra is read on its own, and which values mark
 * the extras as rejected: null, blank, longer than 96 characters, or present but unreadable.
 */
package com.galreno.app.core.webview

import android.os.Bundle
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.ScheduledStory
import com.galreno.app.core.network.StaticMediaUrlPolicy
import com.galreno.app.core.security.NotificationDeepLinkDestination
import com.galreno.app.core.security.NotificationDeepLinkExtras
import com.galreno.app.core.security.notificationDeepLinkExtrasFromUntypedPresence
import com.galreno.app.feature.dashboard.DashboardTestFixture
import com.galreno.app.notificationDeepLinkExtras
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Notification extras are typed, then resolved against what the account has stored.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationDeepLinkTest {
    /**
     * is String? also matches null, so a null value still puts the key with putString; Ints use
     * putInt, and any other type is skipped.
     */
    private fun bundle(vararg entries: Pair<String, Any?>) = Bundle().apply {
        entries.forEach { (key, value) ->
            when (value) {
                is String? -> putString(key, value)
                is Int -> putInt(key, value)
            }
        }
    }

    @Test
    fun extrasResolveToTheirStoredDestination() {
        val fixture = DashboardTestFixture()
        fixture.storePet()
        // The gateway is built inside withRepository, so it reads the rows saved just before it
        // through the same repository.
        val destinations = fixture.withRepository { repository ->
            repository.saveScheduledStory(
                LocalScheduledStory(
                    fixture.accountId,
                    ScheduledStory("story-1", "pet-1", "Тайна", "Текст", "Что дальше?", listOf("a", "b", "c", "d"), "2026-01-02T10:00:00Z"),
                ),
            )
            // The asset's request key is travel-1, the same key the second bundle asks for.
            repository.saveTravelVideoAsset(
                LocalTravelVideoAsset(
                    fixture.accountId, "pet-1", "travel-1", "job-1", "Море", null, null, null,
                    "media/travel/video.mp4", 1L, null, null,
                ),
            )
            val gateway = gateway(fixture, repository)
            // story-1 and travel-1 are stored, but story-9 is not, so it resolves to Dashboard.
            // The last bundle puts the notification id as an Int instead of a String.
            listOf(
                bundle("galreno.storyId" to "story-1"),
                bundle("galreno.travelRequestKey" to "travel-1"),
                bundle("galreno.storyId" to "story-9"),
                bundle("galreno.storyId" to "story-1", "galreno.proactiveNotificationId" to 7),
            ).map { gateway.resolveNotificationDeepLink(notificationDeepLinkExtras(it)) }
        }
        assertEquals(
            listOf(
                NotificationDeepLinkDestination.Story("story-1"),
                NotificationDeepLinkDestination.Travel("travel-1"),
                NotificationDeepLinkDestination.Dashboard,
                // A malformed extra beside a good one opens nothing.
                NotificationDeepLinkDestination.Dashboard,
            ),
            destinations,
        )
    }

    @Test
    fun eachExtraIsReadOnItsOwn() {
        // A null Bundle gives the default extras.
        assertEquals(NotificationDeepLinkExtras(), notificationDeepLinkExtras(null as Bundle?))
        assertEquals(
            NotificationDeepLinkExtras(storyId = "s", travelRequestKey = "t", proactiveNotificationId = "p"),
            notificationDeepLinkExtras(
                bundle("galreno.storyId" to "s", "galreno.travelRequestKey" to "t", "galreno.proactiveNotificationId" to "p"),
            ),
        )
    }

    @Test
    fun presentButUnusableExtrasRejectTheLink() {
        val rejected = NotificationDeepLinkExtras(rejected = true)
        // A key that is present with a null value is rejected, unlike a key that is absent.
        assertEquals(rejected, notificationDeepLinkExtras(bundle("galreno.storyId" to null)))
        assertEquals(rejected, notificationDeepLinkExtras(bundle("galreno.travelRequestKey" to " ")))
        // 96 characters is the longest value accepted: 97 is rejected, while 96 keeps the value.
        assertEquals(rejected, notificationDeepLinkExtras(bundle("galreno.storyId" to "s".repeat(97))))
        assertEquals("s".repeat(96), notificationDeepLinkExtras(bundle("galreno.storyId" to "s".repeat(96))).storyId)
        // A story that is reported present but not readable is rejected too.
        assertEquals(rejected, notificationDeepLinkExtrasFromUntypedPresence(storyPresent = true, storyReadable = false))
    }

    /**
     * The gateway gets the fixture's context, account, repository and feature API, plus a media
     * store under cacheDir/links.
     */
    private fun gateway(fixture: DashboardTestFixture, repository: PetLocalRepository) = RepositoryWebAppDataGateway(
        fixture.context, fixture.accountId, repository, fixture.featureApi(),
        VerifiedWebMediaStore(File(fixture.context.cacheDir, "links"), AndroidVerifiedWebMediaDownloader(StaticMediaUrlPolicy(true)), AndroidVerifiedMediaFileOps),
    )
}
