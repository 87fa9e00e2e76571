/*
 * Stand-in for Anko's View.onClick (org.jetbrains.anko:anko-sdk27-coroutines, not served): runs the
 * handler on the main thread when the view is clicked.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
