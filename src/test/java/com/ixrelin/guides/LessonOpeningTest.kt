/*
 * Drives lesson opening end to end under Robolectric, with native graphics so that image pixels
 * can be read. A saved lesson opens AssetGuideActivity on its bundled images. Any other lesson is
 * fetched through DownloadManager unless its data.zip is already on disk, and then opens
 * GuideActivity. The download helper plays DownloadManager's part: it checks the single request,
 * sends a completion with a wrong id first, copies the zip from stubs/lessons to the requested
 * destination and then broadcasts the real completion. List positions map to subpaths by id; for
 * example, the third Animals lesson is lesson 3 of app 1, subpath "1/3".
 */
package com.ixrelin.guides

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrelin.guides.activities.AssetGuideActivity
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.LessonListActivity
import com.ixrelin.guides.activities.MainActivity
import com.ixrelin.guides.manager.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LessonOpeningTest {
    private val main = launchMain()
    /**
     * Robolectric's shadow of DownloadManager, which records enqueued requests without fetching
     * anything.
     */
    private val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
    /**
     * The Animals topic's lesson grid, whose positions 0 to 8 hold lessons 1 to 9.
     */
    private val animals: RecyclerView = main.findViewById<RecyclerView>(R.id.topicList).item(0).findViewById(R.id.lessoninapp)

    private fun onServer(subPath: String) = File("stubs/lessons/$subPath/data.zip")

    private fun downloadComplete(from: Activity, id: Long) {
        from.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Runs the main looper so the receiver has handled the broadcast before the caller checks
        // for a started activity.
        settled(Unit)
    }

    /** Does DownloadManager's part: checks the one request, writes the file it names, reports it done. */
    private fun download(from: Activity, subPath: String) {
        assertEquals(1, downloads.requestCount)
        // Finds the id that the single enqueued request received by searching the low ids.
        val id = (0L..9L).first { downloads.getRequest(it) != null }
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(Utils.LESSON_SERVER + "$subPath/data.zip", request.uri.toString())
        // A completion for another id comes first and must start nothing.
        downloadComplete(from, id + 1)
        assertNull("another download's id is ignored", shadowOf(from).nextStartedActivity)
        // The zip is copied before the real completion so the app finds it when it reacts.
        onServer(subPath).copyTo(File(request.destination.path!!))
        downloadComplete(from, id)
    }

    private fun stepsThrough(guide: GuideActivity, subPath: String) {
        // With steps = 3 the images run from step_00 to step_03, so finding step_03.png shows the
        // whole set was unzipped.
        assertTrue(File(Utils.getAbsoluteFile(subPath), "step_03.png").exists())
        val image = guide.findViewById<ImageView>(R.id.final_image)
        settled(guide) { image.drawable != null }
        click(guide.findViewById<Button>(R.id.next))
        assertEquals("1/3", guide.findViewById<TextView>(R.id.guide_step).text.toString())
    }

    @Test
    fun savedLessonStepsThroughItsAssetImages() {
        click(main.findViewById<RecyclerView>(R.id.liked_lessons).item(0))
        val guide = next(main, AssetGuideActivity::class.java)
        val step = guide.findViewById<TextView>(R.id.asset_guide_step)
        val previous = guide.findViewById<Button>(R.id.assetPrevious)
        val nextStep = guide.findViewById<Button>(R.id.assetNext)
        val image = guide.findViewById<ImageView>(R.id.asset_final_image)
        // Samples one pixel near the top-left corner of the shown bitmap; the asserts below tell
        // the step images apart by it.
        fun corner() = (image.drawable as BitmapDrawable).bitmap.getPixel(25, 25)

        assertEquals("0/3", step.text.toString())
        assertFalse(previous.isEnabled)
        assertEquals("step 0 is a circle", Color.WHITE, corner())
        click(nextStep)
        assertEquals("1/3", step.text.toString())
        assertNotEquals("step 1 is a square", Color.WHITE, corner())
        click(nextStep)
        click(nextStep)
        assertEquals("3/3", step.text.toString())
        assertFalse(nextStep.isEnabled)
        assertTrue(previous.isEnabled)

        // The extra clicks past each end check that the counter stays between 0 and 3.
        click(nextStep)
        assertEquals("no step past the last", "3/3", step.text.toString())
        repeat(4) { click(previous) }
        assertEquals("0/3", step.text.toString())
    }

    @Test
    fun lessonNotOnDiskIsDownloadedThenOpened() {
        // Position 2 of all lessons is lesson 3, Happy Dog. Its is_like is 0, so it must be
        // downloaded into 1/3.
        click(main.findViewById<RecyclerView>(R.id.all_lesson).item(2))
        assertEquals("Note: If lesson don't show after 5s, please check your Internet.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, MainActivity.spinnerTopicList.visibility)
        download(main, "1/3")
        stepsThrough(next(main, GuideActivity::class.java), "1/3")
    }

    @Test
    fun lessonListDownloadsThenOpens() {
        click(main.findViewById<RecyclerView>(R.id.topicList).item(1).findViewById<Button>(R.id.seemore))
        val list = next(main, LessonListActivity::class.java)
        // Position 1 in the Flowers topic (app 2) is lesson 13, so the download subpath is "2/13".
        click(list.findViewById<RecyclerView>(R.id.lesson).item(1))
        assertEquals(View.VISIBLE, LessonListActivity.spinnerLessonActivity.visibility)
        download(list, "2/13")
        stepsThrough(next(list, GuideActivity::class.java), "2/13")
    }

    @Test
    fun withoutNetworkNothingIsDownloaded() {
        // With no active network, the click must show a toast and enqueue nothing.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(animals.item(2))
        assertEquals("Need to connect Internet.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun lessonOnDiskOpensAtOnceAndIsUnzippedOnce() {
        // Putting the zip where a download would land makes lesson 4 count as downloaded, so it
        // opens without any request.
        onServer("1/4").copyTo(Utils.getAbsoluteFile("1/4/data.zip"))
        click(animals.item(3))
        stepsThrough(next(main, GuideActivity::class.java), "1/4")
        assertEquals(0, downloads.requestCount)

        val firstStep = File(Utils.getAbsoluteFile("1/4"), "step_00.png")
        // A file removed after the first opening must still be missing after the second, which
        // shows the zip was not unpacked again.
        firstStep.delete()
        click(animals.item(3))
        next(main, GuideActivity::class.java)
        assertFalse("icon.png is there: no second unzip", firstStep.exists())
    }
}
