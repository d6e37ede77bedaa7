/*
 * Exercises PaintActivity, reached from the guide of a saved or a downloaded lesson, with native
 * graphics so the PaintView can be rendered and sampled. Strokes are synthetic three-event drags
 * along one row, and whether something shows on a row is read from one pixel at x = 100. The tests
 * cover the overlay's opacity, drawing, erasing and undo, the colour and line-weight dialogs,
 * stepping the overlay, and the exit dialog that appears only once something was drawn.
 * PaintActivity keeps state in static fields, which each test resets first.
 */
package com.ixrelin.guides

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixrelin.guides.activities.AssetGuideActivity
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.PaintActivity
import com.ixrelin.guides.manager.Utils
import com.ixrelin.guides.paints.PaintView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintActivityTest {
    @Before
    fun freshStart() {
        // static state outlives an activity (and a test)
        PaintActivity.sketched = false
        // The later asserts take these as the starting colour and width.
        PaintActivity.currentStrokeColorPaint = Color.BLACK
        PaintActivity.currentStrokeWidthPaint = 7
    }

    private fun fromSavedLesson(): PaintActivity {
        // The first saved lesson is Cute Cat, which opens AssetGuideActivity and from there the
        // paint tools.
        val main = launchMain()
        click(main.findViewById<RecyclerView>(R.id.liked_lessons).item(0))
        val guide = next(main, AssetGuideActivity::class.java)
        click(guide.findViewById(R.id.assetGoPaintTools))
        return next(guide, PaintActivity::class.java)
    }

    private fun drag(view: View, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down at x 10, move to 100, up at 200, all at one y and one timestamp: a stroke of two
        // straight segments that crosses x = 100.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 200f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    private fun drawnAt(view: View, y: Int): Boolean {
        // Draws the whole view, background included, into a fresh bitmap; any colour but white at
        // (100, y) counts as drawn.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(100, y) != Color.WHITE
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun answer(button: Int) {
        val dialog = latestDialog()
        assertEquals("Do you want to exit?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(dialog.getButton(button))
    }

    @Test
    fun tracesOverTheStepsOfASavedLesson() {
        val paint = fromSavedLesson()
        val overlay = paint.findViewById<ImageView>(R.id.final_image_Paint)
        val canvas = paint.findViewById<PaintView>(R.id.paintViewPaint)
        assertEquals(0.5f, overlay.alpha)
        paint.findViewById<SeekBar>(R.id.seekBarPaint).progress = 3
        // Progress 3 gives alpha 0.3, one tenth of the seek bar's value.
        assertEquals(0.3f, overlay.alpha, 0.001f)

        drag(canvas, 50f)
        assertTrue(PaintActivity.sketched)
        assertTrue(drawnAt(canvas, 50))
        click(paint.findViewById(R.id.eraserPaint))
        drag(canvas, 50f)
        // The eraser stroke covers the same row, so the pixel is white again.
        assertFalse(drawnAt(canvas, 50))
        click(paint.findViewById(R.id.pencilPaint))
        drag(canvas, 80f)
        assertTrue(drawnAt(canvas, 80))
        click(paint.findViewById(R.id.undoPaint))
        assertFalse("undo takes the last stroke", drawnAt(canvas, 80))
        assertFalse("and only that one", drawnAt(canvas, 50))
        click(paint.findViewById(R.id.undoPaint))
        // PaintView redraws its remaining strokes from scratch, so once the eraser stroke is gone
        // nothing clears the first stroke.
        assertTrue("without the eraser's stroke the first one shows", drawnAt(canvas, 50))

        click(paint.findViewById(R.id.colorPaint))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        click(paint.findViewById(R.id.strokeWidthPaint))
        val weight = latestDialog()
        weight.findViewById<SeekBar>(R.id.changeStrokeSeekBar)!!.progress = 20
        // Moving the seek bar writes the static width at once, before the dialog closes.
        assertEquals(20, PaintActivity.currentStrokeWidthPaint)
        assertEquals("Line Weight: 20", weight.findViewById<TextView>(R.id.strokeText)!!.text.toString())

        val previous = paint.findViewById<View>(R.id.previousPaint)
        assertFalse(previous.isEnabled)
        val firstStep = overlay.drawable
        click(paint.findViewById(R.id.nextPaint))
        assertTrue(previous.isEnabled)
        // A different drawable after next shows that the overlay moved on to the next step image.
        assertNotSame(firstStep, overlay.drawable)
    }

    @Test
    fun leavingAsksOnceSomethingWasDrawn() {
        val paint = fromSavedLesson()
        drag(paint.findViewById(R.id.paintViewPaint), 50f)
        // The width is changed before leaving, to show that leaving restores it.
        PaintActivity.currentStrokeWidthPaint = 20

        click(paint.findViewById(R.id.quitPaint))
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Answering no keeps the activity open.
        assertFalse(paint.isFinishing)

        paint.onBackPressed()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(paint.isFinishing)
        assertFalse(PaintActivity.sketched)
        // Confirming clears the sketched flag and sets the width back to 7.
        assertEquals(7, PaintActivity.currentStrokeWidthPaint)
    }

    @Test
    fun tracesADownloadedLessonAndQuitsAtOnceWhenNothingWasDrawn() {
        val main = launchMain()
        // Copying the stub zip to its download destination makes lesson 4 open GuideActivity
        // without a download.
        File("stubs/lessons/1/4/data.zip").copyTo(Utils.getAbsoluteFile("1/4/data.zip"))
        val animals = main.findViewById<RecyclerView>(R.id.topicList).item(0).findViewById<RecyclerView>(R.id.lessoninapp)
        click(animals.item(3))
        val guide = next(main, GuideActivity::class.java)
        click(guide.findViewById(R.id.goPaintTools))
        val paint = next(guide, PaintActivity::class.java)
        val overlay = paint.findViewById<ImageView>(R.id.final_image_Paint)
        // The overlay image loads asynchronously, so the test waits for it.
        settled(overlay) { overlay.drawable != null }

        click(paint.findViewById(R.id.quitPaint))
        // Nothing was drawn, so quitting finishes at once without a dialog.
        assertTrue(paint.isFinishing)
    }
}
