package com.ixrelin.guides

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrelin.guides.activities.MainActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as the launcher does, with the storage permission it asks for granted. */
fun launchMain(): MainActivity {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    return settled(Robolectric.buildActivity(MainActivity::class.java).setup().get())
}

/** Runs the main looper, and waits for work that other threads post to it (filters, Picasso). */
fun <T> settled(value: T, until: () -> Boolean = { true }): T {
    for (i in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (until()) return value
        Thread.sleep(20)
    }
    assertTrue("condition not met", until())
    return value
}

fun RecyclerView.item(position: Int): View {
    scrollToPosition(position)
    return settled(this) { findViewHolderForAdapterPosition(position) != null }.findViewHolderForAdapterPosition(position)!!.itemView
}

fun click(view: View) = settled(view.performClick())

/** The next activity that the given one started, built from its intent as the system would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    assertTrue("started ${intent.component}", intent.component!!.className == type.name)
    return settled(Robolectric.buildActivity(type, intent).setup().get())
}
