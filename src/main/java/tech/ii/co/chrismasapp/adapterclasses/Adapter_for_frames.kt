/*
 * Fills a RecyclerView with frame bitmaps. Each row is the inflated item_frame view, which is cast
 * to an ImageView and shows one modelframe's bitmap. A tap sets that bitmap as the background of
 * the shared Photoframeclass.framelyt view.
 */
package tech.ii.co.chrismasapp.adapterclasses

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import tech.ii.co.chrismasapp.R
import tech.ii.co.chrismasapp.UiActivities.Photoframeclass
import tech.ii.co.chrismasapp.modelclasses.modelframe

class Adapter_for_frames(val context: Context, val list: ArrayList<modelframe>) :
    RecyclerView.Adapter<Adapter_for_frames.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * attachToRoot is false because the RecyclerView attaches the row itself. The root of
         * item_frame must be an ImageView, or the cast in onBindViewHolder fails.
         */
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val frame = list[position]
        (holder.itemView as ImageView).setImageBitmap(frame.bitmap)
        // Tapping a frame lays it over the photo.
        holder.itemView.setOnClickListener {
            // This reads the static framelyt, so a Photoframeclass must have set it before any
            // tap. Each tap replaces the earlier frame instead of stacking a new one.
            Photoframeclass.framelyt.background = BitmapDrawable(context.resources, frame.bitmap)
        }
    }
}
