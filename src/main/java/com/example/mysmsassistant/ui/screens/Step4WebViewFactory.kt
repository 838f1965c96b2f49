package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.webkit.WebView

/**
 * Step4WebViewFactory : renvoie la WebView déjà créée pour l'aperçu.
 */
internal data class Step4WebViewFactory(val wv: WebView) : (Context) -> WebView {
    /**
     * The given context is ignored; every call returns the same WebView instance.
     */
    override fun invoke(context: Context): WebView = wv
}
