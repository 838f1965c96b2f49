/*
 * A singleton content-type function that returns null for any item it receives.
 */
package com.example.mysmsassistant.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object NullContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
