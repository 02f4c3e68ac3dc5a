package xyz.bralenix.animetv.view.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The empty state of a list: an icon above a line of text, centred.
 */
class NoContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val imageView = ImageView(context)
    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        textView.gravity = Gravity.CENTER
        addView(imageView)
        addView(textView)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setImage(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }
}
