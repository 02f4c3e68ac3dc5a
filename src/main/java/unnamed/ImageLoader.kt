package unnamed

import android.widget.ImageView

fun ImageView.loadImage(link: String) {
    // Nothing loads unless both checked and matchId are true, and the view keeps its current
    // image.
    if (checked && matchId) {
        Glide.with(context)
            .load(link)
            .apply(RequestOptions().e().b(ws.a))
            .transition(aan().c())
            .into(this)
    }
}

/**
 * Same request options as loadImage, plus the given height and width.
 */
fun ImageView.loadImageResized(link: String, height: Int, width: Int) {
    if (checked && matchId) {
        Glide.with(context)
            .load(link)
            .apply(RequestOptions().e().b(ws.a).b(height).a(width))
            .transition(aan().c())
            .into(this)
    }
}

fun ImageView.loadBitmapInto(link: String, bitmapImageViewTarget: BitmapImageViewTarget) {
    if (checked && matchId) {
        Glide.with(context)
            .asBitmap()
            .load(link)
            .apply(RequestOptions().e().b(ws.a))
            .into(bitmapImageViewTarget)
    }
}
