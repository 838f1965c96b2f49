/*
 * Displays one web page full-screen under a top bar whose back arrow pops the navigation stack.
 * The URL comes from the current back-stack entry's "url" argument and is read once. AndroidView's
 * factory builds the WebView and loads that URL, and later recompositions reuse the same view
 * without building it again.
 */
package com.example.mysmsassistant.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.example.mysmsassistant.R

/** Shows the page whose URL the route webview_screen/{url} carries (navigation decodes it). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewScreen(navController: NavController) {
    // remember keeps the value from the first composition, so recompositions do not read the back
    // stack again. orEmpty turns a missing argument into an empty string, so loadUrl is never
    // handed null.
    val url = remember { navController.currentBackStackEntry?.arguments?.getString("url").orEmpty() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.settings_buy_annual)) },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) }
            }
        )
    }) { padding ->
        AndroidView(
            factory = {
                WebView(it).apply {
                    // Links stay inside this view instead of opening a browser.
                    webViewClient = WebViewClient()
                    settings.javaScriptEnabled = true
                    // Loading happens inside the factory, so it runs once per created view, after
                    // the client and settings above are in place.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize().padding(padding)
        )
    }
}
