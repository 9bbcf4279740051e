package com.evlera.samsa.android.logic.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Moves the view down by the status bar's height, so it is not drawn under the status bar; called
 * as SetStatusBarMargin(view, context) and as view.SetStatusBarMargin(context).
 */
val SetStatusBarMargin: View.(Context) -> Unit = { context ->
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin += context.resources.getDimensionPixelSize(resourceId)
        layoutParams = params
    }
}
