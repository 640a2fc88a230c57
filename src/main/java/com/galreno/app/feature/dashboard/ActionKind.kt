/*
 * Private set of dashboard action categories: chat, events, feed, travel and outfit.
 */
package com.galreno.app.feature.dashboard

private enum class ActionKind { Chat, Events, Feed, Travel, Outfit }
