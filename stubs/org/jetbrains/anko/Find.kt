// Stand-in for the org.jetbrains.anko library (not served by any registry): a small working replacement with only the members this project calls (find).
package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes

inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> Activity.find(@IdRes id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> Dialog.find(@IdRes id: Int): T = findViewById<View>(id) as T
