/*
 * Shows a given bitmap in a dialog. When its share button is pressed, it offers the file
 * images/image.png from the activity's cache directory to other apps through a send chooser.
 */
package tech.ii.co.chrismasapp.dialogclasses

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.widget.Button
import android.widget.ImageView

import java.io.File

import tech.ii.co.chrismasapp.R

/** Shows the framed picture, and offers the PNG that Photoframeclass.saveAndShare keeps in the cache to other apps. */
class dailog_for_frame_share(val activity: Activity, val bitmap: Bitmap) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dailog_for_frame_share)
        findViewById<ImageView>(R.id.sharedImage)!!.setImageBitmap(bitmap)
        findViewById<Button>(R.id.btnShare)!!.setOnClickListener {
            // The file is only read here, never written. What gets sent is whatever sits at this
            // fixed path, not the bitmap passed to the dialog.
            val file = File(File(activity.cacheDir, "images"), "image.png")
            // The authority is the package name plus .fileprovider, so it must match the provider
            // declared for the app. getUriForFile throws if the file lies outside that provider's
            // configured paths.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag, the app that receives the intent could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, "Share"))
        }
    }
}
