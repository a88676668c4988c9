package com.torbedor.app.image.api

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads [key] (a URL or any model Glide takes) into [view] when it is an ImageView; the drawable [placeholder]
 * makes from the view's context shows meanwhile and when the load fails.
 */
fun loadImage(view: View, key: Any?, placeholder: Context.() -> Drawable?) {
    val imageView = view as? ImageView ?: return
    val drawable = imageView.context.placeholder()
    Glide.with(imageView).load(key).placeholder(drawable).error(drawable).into(imageView)
}
