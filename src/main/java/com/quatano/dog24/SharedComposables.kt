/*
 * Holds Compose content lambdas as vals in one object, so each lambda is created once and can be
 * passed wherever a composable slot is expected. themedNavApp wraps navApp in TarveTheme, and
 * cameraDestination gives Camera the signature a navigation destination needs. The two button
 * lambdas are RowScope extensions, the type of a Material button's content slot, and each centres
 * an icon and a white label. myQrCode draws a QR bitmap for a random id that is remembered across
 * recompositions, and closeButtonContent is a bare label.
 */
package com.quatano.dog24

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import com.quatano.dog24.ui.theme.TarveTheme
import java.util.UUID

// Shared composable lambdas used by the screens in MainActivity.kt
internal object SharedComposables {
  /**
   * Kept as its own val so that themedNavApp can hand it straight to TarveTheme as content.
   */
  internal val navApp: @Composable () -> Unit = {
    NavApp()
  }
  /**
   * NavApp renders inside TarveTheme, so every navigated screen shares the theme.
   */
  internal val themedNavApp: @Composable () -> Unit = {
    TarveTheme(content = navApp)
  }
  /**
   * The back stack entry is ignored; this destination always shows Camera.
   */
  internal val cameraDestination: @Composable (NavBackStackEntry) -> Unit = {
    Camera()
  }
  /**
   * Runs in the caller's RowScope but nests its own Row that fills all the space it is given, so
   * the icon and label stay centred both ways whatever arrangement the outer row uses.
   */
  internal val scanButtonContent: @Composable RowScope.() -> Unit = {
    Row(
      Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The icon's description is empty, so the "Scan" text after it is the only text the tests
        // can match this button by.
        Image(
          painterResource(id = R.drawable.ic_icon_scan),
          contentDescription = ""
          )
        // The label is opaque white; the 12.dp start padding
        // keeps the label off the icon.
        Text(
            text = "Scan",
            modifier = Modifier
            .padding(start = 12.dp, ),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.007.sp,
          )
      }
  }
  /**
   * Same layout as scanButtonContent, with the QR icon and "My QR" label.
   */
  internal val myQrButtonContent: @Composable RowScope.() -> Unit = {
    Row(
      Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // Same rule as the Scan icon: the "My QR" text below is what the tests click by.
        Image(
          painterResource(id = R.drawable.ic_qr),
          contentDescription = ""
          )
        // The styling matches the Scan label exactly, so a change to one should be made to both.
        Text(
            text = "My QR",
            modifier = Modifier
            .padding(start = 12.dp, ),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.007.sp,
          )
      }
  }
  /**
   * remember is tied to this call site, so a new UUID, and with it a new QR bitmap, is produced
   * whenever this content leaves composition and later comes back.
   */
  internal val myQrCode: @Composable () -> Unit = {
    Box(modifier = Modifier.padding(16.dp)) {
      // The id is remembered, so recompositions keep encoding the same random UUID.
      val userId = remember { UUID.randomUUID().toString() }
      // The QR bitmap is built once per userId and stretched to the box width minus both paddings.
      Image(
          bitmap = remember(userId) { generateQRCode(userId).asImageBitmap() },
          contentDescription = null,
          modifier = Modifier.fillMaxWidth().padding(16.dp)
      )
    }
  }
  /**
   * A bare Text with no colour or size, so it takes the content colour and text style that the
   * hosting button supplies.
   */
  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close")
  }
}
