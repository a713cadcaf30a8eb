/*
 * Drives Photoframeclass through its real UI under Robolectric: the permission request at start,
 * the frame list, choosing frames, gallery and camera photos, and saving and sharing. Helpers
 * press buttons by their visible text, click adapter rows, and read bitmaps back from view
 * backgrounds. The activity's outgoing requests are taken from its shadow, and replies are fed
 * back with receiveResult. Assertions read the static Photoframeclass.img and framelyt views
 * directly.
 */
package tech.ii.co.chrismasapp.UiActivities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog

import tech.ii.co.chrismasapp.R
import tech.ii.co.chrismasapp.adapterclasses.Adapter_for_frames

/**
 * Native graphics give bitmaps real pixels, so sameAs and getPixel compare actual image content.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoframeclassTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly created and resumed
     * activity. Its onCreate has already started the permission request.
     */
    private val activity = Robolectric.buildActivity(Photoframeclass::class.java).setup().get()
    private val shadow = shadowOf(activity)

    private fun press(text: String) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // single() fails unless exactly one view carries this text, so button labels must be
        // unique on screen.
        found.single().performClick()
    }

    private fun chooseFrame(position: Int) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so only rows
        // visible after setup can be chosen.
        activity.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * This fails with a cast error if the view has no background or the background is not a
     * BitmapDrawable.
     */
    private fun drawn(view: View) = (view.background as BitmapDrawable).bitmap

    private fun frame(id: Int) = BitmapFactory.decodeResource(activity.resources, id)

    private fun bitmap(color: Int) =
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun start() {
        assertEquals("Photo Frame", activity.title)
        // The permission request is the first activity waiting for a result, since setup ran
        // onCreate.
        val ask = shadow.nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.action)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        // A dismissed or interrupted permission dialog answers with empty arrays.
        shadow.receiveResult(ask, Activity.RESULT_CANCELED, null)
        val main = activity.findViewById<View>(R.id.main)
        // Identity checks against this activity's main layout show that the statics were set by
        // this activity's onCreate.
        assertTrue(Photoframeclass.img.parent === main && Photoframeclass.framelyt.parent === main)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as Adapter_for_frames
        // The frame order is fixed: five leading names, then pic6 to pic19, then five more. The
        // other tests pick frames by position and rely on this order.
        assertEquals(listOf("pic22", "pic20", "pic21", "pic23", "pic24") + (6..19).map { "pic$it" } +
            listOf("picone", "pic2", "pic3", "pic4", "pic5"), list.list.map { it.name })
        assertTrue(activity.findViewById<View>(R.id.action_add).isShown)
    }

    @Test
    fun choosingAFrameLaysItOverThePhoto() {
        // Position 1 is pic20 and position 0 is pic22. Choosing 0 second checks that a later
        // choice replaces the earlier one.
        chooseFrame(1)
        assertTrue(drawn(Photoframeclass.framelyt).sameAs(frame(R.drawable.pic20)))
        chooseFrame(0)
        assertTrue(drawn(Photoframeclass.framelyt).sameAs(frame(R.drawable.pic22)))
    }

    /** A stand-in for Android's media provider: each image's DATA column is the path it was given. */
    class MediaStandIn(private val path: String) : ContentProvider() {
        override fun onCreate() = true
        /**
         * Uri, selection and order are ignored. One row comes back with the path in every
         * requested column, so any column the activity reads yields the test's file.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf(path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun photoFromTheGallery() {
        // The user answers the permission dialog that onCreate opened before pressing a button.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_GRANTED)))
        val picked = bitmap(Color.BLUE)
        val file = File(activity.cacheDir, "picked.png")
        file.outputStream().use { picked.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registering under the media authority routes the activity's content resolver queries for
        // media URIs to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaStandIn(file.path))

        press("Gallery")
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        // receiveResult hands this code back to onActivityResult along with the reply.
        assertEquals(4, pick.requestCode)
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick must leave the photo view without a background.
        assertNull(Photoframeclass.img.background)
        // The item id 7 does not matter, because the provider answers every query the same way.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")))
        assertTrue(drawn(Photoframeclass.img).sameAs(picked))
    }

    @Test
    fun photoFromTheCamera() {
        // A stand-in for the device's camera app.
        val camera = ComponentName("camera.standin", "camera.standin.Capture")
        // This adds an activity matching ACTION_IMAGE_CAPTURE in the default category, so the
        // package manager can resolve the capture intent.
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        press("Camera")
        val capture = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(0, capture.requestCode)
        val shot = bitmap(Color.GREEN)
        // The picture comes back in the data extra, the form a camera result takes when no output
        // URI was supplied.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", shot))
        assertTrue(drawn(Photoframeclass.img).sameAs(shot))
    }

    @Test
    fun saveAndShare() {
        chooseFrame(0)
        // The press must write the PNG into the cache and open the share dialog before the checks
        // below.
        activity.findViewById<View>(R.id.action_add).performClick()

        val main = activity.findViewById<View>(R.id.main)
        val png = File(activity.cacheDir, "images/image.png")
        val saved = BitmapFactory.decodeFile(png.path)
        // The saved image must match the main layout's size, so it is a capture of that whole
        // view.
        assertEquals(main.width to main.height, saved.width to saved.height)
        // A left-edge pixel at mid-height must match the frame's top-left pixel, while the centre
        // reads white because no photo was loaded in this test.
        assertEquals(frame(R.drawable.pic22).getPixel(0, 0), saved.getPixel(1, saved.height / 2))
        assertEquals(Color.WHITE, saved.getPixel(saved.width / 2, saved.height / 2))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val shown = dialog.findViewById<ImageView>(R.id.sharedImage).drawable as BitmapDrawable
        // The dialog must show exactly the pixels written to the file.
        assertTrue(shown.bitmap.sameAs(saved))
        dialog.findViewById<View>(R.id.btnShare).performClick()
        // The chooser wraps the send intent in EXTRA_INTENT, so the ACTION_SEND intent is read
        // from inside it.
        val send = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // Reading through the content URI must return the file's exact bytes, showing the provider
        // maps the URI to images/image.png.
        assertArrayEquals(png.readBytes(), activity.contentResolver.openInputStream(uri)!!.readBytes())
    }
}
