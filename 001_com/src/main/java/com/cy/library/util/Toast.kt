package com.cy.library.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** A short system toast, shown on the main thread. */
fun showSystemToast(context: Context?, msg: String) {
    val ctx = context?.applicationContext ?: return
    Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }
}
