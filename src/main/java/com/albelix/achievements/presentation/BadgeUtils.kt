package com.albelix.achievements.presentation

import com.albelix.achievements.viewmodel.Badge
import com.bumptech.glide.Glide

object BadgeUtils {

    /** Loads the badge's image into the detail screen's imageView; skipped once the screen is gone. */
    fun launchBadgeTask(badge: Badge, activity: AchievementDetailActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            Glide.with(activity).load(badge.image).into(activity.imageView)
        }
    }
}
