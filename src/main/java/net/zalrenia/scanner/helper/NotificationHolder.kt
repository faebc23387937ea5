/*
 * Holds the content of one notification for NotificationHelper.publishNotification, which swaps a
 * null iconRes for a default icon.
 */
package net.zalrenia.scanner.helper

import androidx.annotation.DrawableRes

data class NotificationHolder(
    val title: String,
    val description: String,
    val longDescription: String? = null,
    @DrawableRes val iconRes: Int? = null,
    val onGoing: Boolean = false,
)
