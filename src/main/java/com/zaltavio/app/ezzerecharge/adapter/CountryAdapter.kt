/*
 * Shows a list of countries, each row with a round flag image loaded by Glide next to the country
 * name. Tapping a row passes that country to the hosting GlobalServiceActivity. The image address
 * is built from the lower-cased country name. If the load fails, the row hides the image and shows
 * a text badge holding the name's first letter instead. Each bind sets both the image request and
 * the click handler, so a recycled row is rewired for its new position.
 */
package com.zaltavio.app.ezzerecharge.adapter

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.model.Country
import com.zaltavio.app.ezzerecharge.screen.GlobalServiceActivity

class CountryAdapter(val countries: List<Country>, val activity: GlobalServiceActivity): RecyclerView.Adapter<CountryAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int  = countries.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = countries[position]
        // The lower-cased country name is placed into the image path, so a name like "Pakistan"
        // requests the "pakistan" image. circleCrop clips the result into a circle before it is
        // put into holder.flag. A recycled row may still show the badge of an earlier failed load,
        // so the image is shown again first.
        holder.flag.visibility = View.VISIBLE
        holder.placeholder.visibility = View.GONE
        Glide.with(activity).load("https://cdn0.iconfinder.com/data/icons/all-national-flags-of-the-world-very-high-quality-/283/${country.name.toLowerCase()}-512.png")
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        holder.flag.visibility = View.GONE
                        holder.placeholder.visibility = View.VISIBLE
                        holder.placeholder.text = country.name.substring(0, 1).toUpperCase()
                        // Returning true tells Glide the failure has been handled, so Glide does
                        // not apply an error drawable to the target itself.
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        Log.d("Resource", "OnResourceReady")
                        // Returning false lets Glide set the loaded drawable on holder.flag in the
                        // usual way.
                        return false
                    }
                }).circleCrop().into(holder.flag)
        holder.name.text = country.name
        holder.setOnClickListeners(position)
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val flag: ImageView = view.findViewById(R.id.country_image)
        val name: TextView = view.findViewById(R.id.country_name)
        val placeholder: TextView = view.findViewById(R.id.country_text)

        /**
         * The position is captured at bind time. A tap reads countries[position] and passes it to
         * attachAppropriateFragment along with 1 and null.
         */
        fun setOnClickListeners(position: Int) {
            itemView.apply {
                tag = position
                setOnClickListener {
                    activity.attachAppropriateFragment(1, null, countries[position])
                }
            }
        }
    }
}
