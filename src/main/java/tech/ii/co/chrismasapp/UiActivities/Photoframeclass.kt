/*
 * Activity that places a picture from the camera or gallery behind a frame, lets the user pick
 * among bundled frame bitmaps, and saves the result. Whichever image arrives in onActivityResult
 * becomes the background of the shared `img` view. A horizontal RecyclerView lists the frames
 * through Adapter_for_frames. The save menu item draws the root layout into a bitmap, shows it in
 * a share dialog and writes it as a PNG to the cache. `img` and `framelyt` live in the companion
 * and are rebound in each onCreate.
 */
package tech.ii.co.chrismasapp.UiActivities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import tech.ii.co.chrismasapp.R
import tech.ii.co.chrismasapp.adapterclasses.Adapter_for_frames
import tech.ii.co.chrismasapp.dialogclasses.dailog_for_frame_share
import tech.ii.co.chrismasapp.modelclasses.modelframe

class Photoframeclass : AppCompatActivity() {
    companion object {
        /**
         * Gallery request code 4, distinct from the camera's 0 and the chooser's 2, so each
         * onActivityResult branch matches only its own result.
         */
        private var RESULT_LOAD_IMAGE = 4
        /**
         * Companion-level lateinit, so each new activity instance overwrites the reference;
         * reading it before any onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var framelyt: LinearLayout
        lateinit var img: ImageView

        private const val PERMISSION_REQUEST_CODE = 1001
    }

    /**
     * Root layout whose drawn contents, picture plus frame, become the saved and shared bitmap.
     */
    lateinit var idForSaveView: ConstraintLayout
    /**
     * Filled once by getImages, in display order, and handed to the adapter as the same list
     * instance.
     */
    private val dataModel = ArrayList<modelframe>()
    private var imageUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frameclass)
        title = "Photo Frame"


        ActivityCompat.checkSelfPermission(
            this@Photoframeclass,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // Runtime permission requests exist only from API 23; the user's answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23)
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )


        img = findViewById(R.id.imageView)
        framelyt = findViewById(R.id.framelyt)
        idForSaveView = findViewById(R.id.main)


        getImages()

    }

    /**
     * Request code 0; if no installed activity handles capture, resolveActivity is null and
     * nothing starts.
     */
    private fun CameraOpen() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, 1)
        if (intent.resolveActivity(packageManager) != null) startActivityForResult(intent, 0)

    }

    /**
     * Wraps the pick intent in a chooser under request code 2, whose result branch only records
     * the returned Uri.
     */
    private fun GalleryOpen() {
        startActivityForResult(
            Intent.createChooser(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ),
                "Select Image from Gallery"
            ), 2
        )
    }

    /**
     * The pick starts right after the permission request is issued and uses RESULT_LOAD_IMAGE,
     * which the third branch of onActivityResult handles.
     */
    private fun GalleryOpenWithPermission() {
        ActivityCompat.checkSelfPermission(
            this@Photoframeclass,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (Build.VERSION.SDK_INT >= 23)
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )


        val galleryIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE)
    }

    /**
     * The three checks are separate ifs, but their request codes (0, 2, 4) differ, so at most one
     * branch runs per result.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Camera capture without a usable output Uri returns a small thumbnail bitmap under
            // the "data" extra; `!!` throws if the intent or its extras are null.
            val b = intent!!.extras!!.getParcelable<Bitmap>("data")
            imageUri = intent.data
            val bitmapDrawable = BitmapDrawable(resources, b)
            img.background = bitmapDrawable

        }
        if (requestCode == 2 && intent != null) {
            imageUri = intent.data

        }
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != intent) {
            val selectedImage = intent.data
            // Turns the content Uri into a file path through the DATA column, reads it from the
            // first cursor row and decodes that file directly.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver
                .query(selectedImage, filePathColumn, null, null, null)
            cursor!!.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath = cursor.getString(columnIndex)
            cursor.close()
            val bitmap = BitmapFactory.decodeFile(picturePath)
            val d = BitmapDrawable(resources, bitmap)
            img.background = d
        }
    }

    /**
     * Opens the camera, on every API level.
     */
    fun fun_camera(view: View) {
        CameraOpen()
    }

    fun fun_gallery(view: View) {
        GalleryOpenWithPermission()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_frame, menu)
        return true
    }

    /**
     * Only action_add is consumed here; any other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_add -> {
                onSaveClicked()
                return true
            }
        }



        return super.onOptionsItemSelected(item)
    }


    private fun onSaveClicked() {

        saveAndShare()

    }

    /**
     * The dialog receives the bitmap before the file write, so it is shown even when writing to
     * the cache fails.
     */
    fun saveAndShare() {

        val b = getBitmapFromView(idForSaveView)

        val dialog = dailog_for_frame_share(this, b)
        dialog.show()

        // Keep a PNG copy of the framed picture in the app cache
        try {
            val file = File(cacheDir, "images")
            file.mkdirs()
            // Fixed name under cache/images, so every save overwrites the previous PNG; the
            // quality value 100 has no effect for lossless PNG.
            val fos = FileOutputStream("$file/image.png")
            b.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()

        }

    }


    /**
     * Renders at the view's current size, so the view must already be laid out; a 0-wide view
     * makes createBitmap throw. A 1080×1200 view yields 1080·1200·4 = 5,184,000 bytes at
     * ARGB_8888.
     */
    private fun getBitmapFromView(view: View): Bitmap {

        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // Painting the background, or white when there is none, first means transparent areas come
        // out opaque in the PNG instead of clear.
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Decodes all 24 drawables at full size on the main thread during onCreate; the add order is
     * the list order, pic22 first and pic5 last.
     */
    private fun getImages() {

        dataModel.add(modelframe("pic22", BitmapFactory.decodeResource(resources, R.drawable.pic22)))
        dataModel.add(modelframe("pic20", BitmapFactory.decodeResource(resources, R.drawable.pic20)))
        dataModel.add(modelframe("pic21", BitmapFactory.decodeResource(resources, R.drawable.pic21)))
        dataModel.add(modelframe("pic23", BitmapFactory.decodeResource(resources, R.drawable.pic23)))
        dataModel.add(modelframe("pic24", BitmapFactory.decodeResource(resources, R.drawable.pic24)))
        dataModel.add(modelframe("pic6", BitmapFactory.decodeResource(resources, R.drawable.pic6)))
        dataModel.add(modelframe("pic7", BitmapFactory.decodeResource(resources, R.drawable.pic7)))
        dataModel.add(modelframe("pic8", BitmapFactory.decodeResource(resources, R.drawable.pic8)))
        dataModel.add(modelframe("pic9", BitmapFactory.decodeResource(resources, R.drawable.pic9)))
        dataModel.add(modelframe("pic10", BitmapFactory.decodeResource(resources, R.drawable.pic10)))
        dataModel.add(modelframe("pic11", BitmapFactory.decodeResource(resources, R.drawable.pic11)))
        dataModel.add(modelframe("pic12", BitmapFactory.decodeResource(resources, R.drawable.pic12)))
        dataModel.add(modelframe("pic13", BitmapFactory.decodeResource(resources, R.drawable.pic13)))
        dataModel.add(modelframe("pic14", BitmapFactory.decodeResource(resources, R.drawable.pic14)))
        dataModel.add(modelframe("pic15", BitmapFactory.decodeResource(resources, R.drawable.pic15)))
        dataModel.add(modelframe("pic16", BitmapFactory.decodeResource(resources, R.drawable.pic16)))
        dataModel.add(modelframe("pic17", BitmapFactory.decodeResource(resources, R.drawable.pic17)))
        dataModel.add(modelframe("pic18", BitmapFactory.decodeResource(resources, R.drawable.pic18)))
        dataModel.add(modelframe("pic19", BitmapFactory.decodeResource(resources, R.drawable.pic19)))
        dataModel.add(modelframe("picone", BitmapFactory.decodeResource(resources, R.drawable.picone)))
        dataModel.add(modelframe("pic2", BitmapFactory.decodeResource(resources, R.drawable.pic2)))
        dataModel.add(modelframe("pic3", BitmapFactory.decodeResource(resources, R.drawable.pic3)))
        dataModel.add(modelframe("pic4", BitmapFactory.decodeResource(resources, R.drawable.pic4)))
        dataModel.add(modelframe("pic5", BitmapFactory.decodeResource(resources, R.drawable.pic5)))




        initRecyclerView()


    }

    private fun initRecyclerView() {

        // Horizontal scrolling; `false` keeps the first item at the start edge.
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        val firstAdapter = Adapter_for_frames(this, dataModel)
        recyclerView.adapter = firstAdapter

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request here asks for a single permission, so only the first entry matters;
        // firstOrNull gives null when the request was interrupted and grantResults is empty.
        val result = grantResults.firstOrNull()
    }
}
