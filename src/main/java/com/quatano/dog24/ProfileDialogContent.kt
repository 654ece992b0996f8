/*
 * Holds the profile values and a dismiss callback, and invoking the instance inside composition
 * lays them out as a padded column with a Close button. The values are fixed at construction, so
 * showing different values needs a new instance.
 */
package com.quatano.dog24

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ProfileDialogContent(
    private val appName: String,
    private val company: String,
    private val appVersion: String,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The spacing is 8 dp between the text lines and 16 dp above the button.
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "App Name: $appName", style = MaterialTheme.typography.h6)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "Company: $company", style = MaterialTheme.typography.body1)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "Version: $appVersion", style = MaterialTheme.typography.body1)
            Spacer(modifier = Modifier.height(16.dp))
            // onDismiss comes from the caller; in MainApp it clears showProfile, which removes the
            // dialog.
            Button(onClick = onDismiss) {
                Text("Close")
            }
        }
    }
}
