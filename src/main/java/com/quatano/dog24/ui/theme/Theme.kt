/*
 * Supplies a Material light theme whose only change is the primary colour.
 */
package com.quatano.dog24.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// A dark teal primary keeps the buttons' white labels readable.
@Composable
fun TarveTheme(content: @Composable () -> Unit) {
    // All other colours keep their lightColors defaults.
    MaterialTheme(colors = lightColors(primary = Color(0xFF00695C)), content = content)
}
