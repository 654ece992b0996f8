/*
 * Holds the NavController so that NavHost can build this route with the controller and then invoke
 * it with the back stack entry, which is ignored, to show MainApp.
 */
package com.quatano.dog24

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

class MainAppRoute(
        private val navController: NavController
) {
    @Composable
    operator fun invoke(
            backStackEntry: NavBackStackEntry,
    ) {
        MainApp(
                navController,
        )
    }
}
