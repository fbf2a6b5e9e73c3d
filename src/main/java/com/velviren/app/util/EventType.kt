/*
 * Three event kinds, each with a color resource and a circle drawable; the color int is resolved
 * through the app context on first use.
 */
package com.velviren.app.util

import android.support.v4.content.ContextCompat
import com.velviren.app.App
import com.velviren.app.R

/**
 * Standardized event types.
 */
enum class EventType {
    birthday {
        override val colorRes = R.color.eventBirthday
        override val circleRes = R.drawable.cake_circle_resized
    },
    anniversary {
        override val colorRes = R.color.eventAnniversary
        override val circleRes = R.drawable.anniversary_circle_resized
    },
    other {
        override val colorRes = R.color.eventOther
        override val circleRes = R.drawable.event_circle_resized
    };

    abstract val colorRes: Int
    abstract val circleRes: Int

    /**
     * Resolved once per constant through App.instance, then kept; the first read must happen after
     * App.instance is set.
     */
    val color: Int by lazy {
        ContextCompat.getColor(App.instance, colorRes)
    }

}
