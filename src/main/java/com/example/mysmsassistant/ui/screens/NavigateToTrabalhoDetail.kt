/*
 * Navigates to a saved trabalho's detail route, popping the creation screen from the back stack.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal suspend fun navigateToTrabalhoDetail(navController: NavController, savedId: Long){
    navController.navigate("trabalho_detail/" + savedId,CreateTrabalhoNavOptions)
}
