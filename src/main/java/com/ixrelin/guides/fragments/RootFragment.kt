/*
 * Holds the state and steps shared by the lesson fragments: the lesson last tapped, the id of its
 * pending download and a receiver for DownloadManager completion broadcasts. Subclasses set
 * lessonSelected and downloadID, call registerListenDownload when they build their view, and call
 * pushToDetail or pushSaveToDetail to open the lesson. onDestroyView undoes the registration.
 * pushToDetail unpacks a downloaded lesson's data.zip the first time it is opened and starts
 * GuideActivity with the lesson in a Bundle.
 */
package com.ixrelin.guides.fragments

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.ixrelin.guides.activities.AssetGuideActivity
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.MainActivity
import com.ixrelin.guides.manager.Utils
import com.ixrelin.guides.models.LessonObj

import ir.mahdi.mzip.zip.ZipArchive

open class RootFragment : Fragment() {
    protected var lessonSelected: LessonObj? = null
    /**
     * Null until a download is queued; the receiver ignores every broadcast while it is null.
     */
    protected var downloadID: Long? = null

    // Only fragments that called registerListenDownload() may unregister the receiver
    private var isDownloadReceiverRegistered = false

    /**
     * Completion broadcasts arrive for finished downloads in general, so the id comparison keeps
     * other downloads from opening a lesson.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //Fetching the download id received with the broadcast
            val id = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID != null && downloadID == id) {
                // Unzips the lesson if needed and opens lessonSelected once its file is on disk.
                pushToDetail()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The flag keeps unregisterReceiver from being called for a receiver this fragment never
        // registered, which Android rejects with an IllegalArgumentException.
        if (isDownloadReceiverRegistered) {
            activity?.unregisterReceiver(onDownloadComplete)
            isDownloadReceiverRegistered = false
        }
    }

    /**
     * The base version ignores the text; subclasses forward it to their adapter's filter.
     */
    open fun filterDataWith(text: String) {
    }

    protected fun pushToDetail() {
        // If the lesson is not on disk, nothing happens.
        if (Utils.isDownloaded(lessonSelected)) {
            // push to detail
            // unzip
            val subPath = Utils.getSubPath(lessonSelected)
            val iconPath = "$subPath/icon.png"
            val dataZipPath = "$subPath/data.zip"
            val iconFile = Utils.getAbsoluteFile(iconPath)
            // icon.png is taken as the sign that the archive was already unpacked; for a subPath
            // of lessons/x, the check looks at lessons/x/icon.png and otherwise unpacks
            // lessons/x/data.zip into lessons/x.
            if (iconFile.exists()) {
                changeActivity(lessonSelected)
            } else {
                val dataZipFile = Utils.getAbsoluteFile(dataZipPath)
                val unzipToDir = Utils.getAbsoluteFile(subPath)
                // Unzips on the calling thread, with the password from MainActivity, before
                // starting the activity.
                ZipArchive.unzip(dataZipFile.absolutePath, unzipToDir.absolutePath, MainActivity.PASSWORD_UNZIP)
                changeActivity(lessonSelected)
            }
        }
    }

    protected fun pushSaveToDetail() {
        changeAssetActivity(lessonSelected)
    }

    protected fun isStoragePermissionGranted(): Boolean {
        // Runtime permission checks apply from API 23 onward; earlier versions grant the
        // permission at install time.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = context?.let {
                ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
            }
            // A null context gives a null result, which counts as not granted.
            val isPermision = result == PackageManager.PERMISSION_GRANTED
            if (!isPermision){
                // Uses request code 1; the request is asynchronous, so this call still returns
                // false and the user's answer arrives later.
                ActivityCompat.requestPermissions(context as Activity, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1)
            }
            return isPermision
        } else {
//            permission is automatically granted on sdk version < marshmallow
            true
        }
    }

    protected fun registerListenDownload() {
        activity?.let {
            // The receiver is registered with the activity, not the fragment, so onDestroyView
            // unregisters it through the same activity.
            it.registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            isDownloadReceiverRegistered = true
        }
    }

    /**
     * Both launchers pass the lesson as a Serializable under MainActivity.LESSON_SELECTED; a null
     * lesson is stored as null.
     */
    private fun changeActivity(lesson: LessonObj?){
        val intent = Intent(context, GuideActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(MainActivity.LESSON_SELECTED, lesson)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun changeAssetActivity(lesson: LessonObj?){
        val intent = Intent(context, AssetGuideActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(MainActivity.LESSON_SELECTED, lesson)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
