package com.example.mysmsassistant.ui.screens

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.espresso.IdlingResource

// Robolectric never draws a dialog's window, and Compose ends a text field's layout at the draw: without
// it, a test never gets idle while a dialog with a text field is open. Registered with Espresso's
// IdlingRegistry by the tests that fill such a dialog (and unregistered after), this does the draw's
// layout step for each Compose view that waits for it.
object DialogLayoutAtDraw : IdlingResource {
    override fun getName() = "DialogLayoutAtDraw"
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    override fun isIdleNow(): Boolean {
        // WindowManagerGlobal's mViews lists every attached root view, dialog windows included.
        // Being hidden, it is reached through reflection.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        views.filterIsInstance<View>().forEach(::layOut)
        // Always idle: the pending layout is done here, not waited for.
        return true
    }

    private fun layOut(view: View) {
        if (view is ViewRootForTest && view.hasPendingMeasureOrLayout)
            // measureAndLayout is called through reflection, with the Boolean overload given true.
            view.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(view, true)
        // Compose views can sit deep inside a dialog's decor, so the whole tree is walked.
        if (view is ViewGroup) for (i in 0 until view.childCount) layOut(view.getChildAt(i))
    }
}
