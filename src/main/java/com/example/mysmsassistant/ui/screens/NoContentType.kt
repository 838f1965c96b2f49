/*
 * Content-type function that returns null for any item, so no item gets a content type.
 */
package com.example.mysmsassistant.ui.screens

object NoContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
