/*
 * An activity whose only work is to set CampanhasScreen as its Compose content, passing itself in
 * as the activity argument.
 */
package com.example.mysmsassistant.ui.screens

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class CampanhasActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CampanhasScreen(activity = this@CampanhasActivity) }
    }
}
