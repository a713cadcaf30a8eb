package tech.ii.co.chrismasapp.modelclasses

import android.graphics.Bitmap

/** One frame of the list: its name and its decoded bitmap. */
class modelframe(val name: String, val bitmap: Bitmap)
