/*
 * Navigates to the contact profile route, with the row's phone and name URI-encoded as path
 * segments.
 */
package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.navigation.NavController

internal class ContactProfileNavigation(
    private val row: Map<String, String>,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // Rows without a phone do nothing.
        val phone = row["phone_number"] ?: return
        val name = row["name"] ?: ""
        navController.navigate("contact_profile/${Uri.encode(phone)}/${Uri.encode(name)}")
    }
}
