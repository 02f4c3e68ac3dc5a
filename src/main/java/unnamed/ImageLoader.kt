/*
 * ImageView extensions that load a link through Glide with center crop and disk caching of all
 * data. Each one does nothing unless checked and matchId are both true. loadImage and
 * loadImageWithPlaceholder cross-fade the drawable into the view itself. loadBitmapInto decodes a
 * bitmap and hands it to the given target, with no transition.
 */
package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget

fun ImageView.loadImage(link: String) {
    if (checked && matchId) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context)
            .load(link)
            .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }
}

/**
 * Same request options as loadImage, plus the given placeholder and error images.
 */
fun ImageView.loadImageWithPlaceholder(link: String, placeholder: Int, error: Int) {
    if (checked && matchId) {
        Glide.with(context)
            .load(link)
            .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(error))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }
}

fun ImageView.loadBitmapInto(link: String, bitmapImageViewTarget: BitmapImageViewTarget) {
    if (checked && matchId) {
        Glide.with(context)
            .asBitmap()
            .load(link)
            .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(bitmapImageViewTarget)
    }
}
