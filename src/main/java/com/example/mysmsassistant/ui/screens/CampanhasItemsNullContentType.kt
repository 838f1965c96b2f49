package com.example.mysmsassistant.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Lambda para gerar o tipo de conteúdo nulo para o LazyColumn.
 */
class CampanhasItemsNullContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share a single content type.
     */
    override fun invoke(p1: Any?): Nothing? = null

    companion object {
        /**
         * One shared instance serves every caller.
         */
        @JvmField
        val INSTANCE = CampanhasItemsNullContentType()
    }
}
