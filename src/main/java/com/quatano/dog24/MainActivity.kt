/*
 * Starts the app: on launch it sets a global flag from the device's network interfaces and carrier
 * name, initializes OneSignal, asks for camera permission if it is missing, and hands the UI to a
 * Compose navigation host. The "main" route shows buttons that open the camera route, a QR dialog
 * and a profile dialog. The camera screen binds a CameraX preview and a frame analyzer to the
 * composition's lifecycle owner. The analyzer passes each frame's luminance plane to ZXing and
 * writes any decoded text back into Compose state. generateQRCode turns text into a
 * black-and-white bitmap.
 */
package com.quatano.dog24

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.onesignal.OneSignal
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.regex.Pattern

/**
 * Top-level mutable flag; onCreate assigns it from checkLocalUser before setContent runs, so
 * composables see the computed value.
 */
var local_user=false;
class MainActivity : ComponentActivity() {
    val ONESIGNAL_APP_ID="YOUR_ONESIGNAL_APP_ID"
    private val CAMERA_PERMISSION_REQUEST_CODE = 1001

    // True when a VPN/tunnel interface is up, or when the network operator matches none of the listed names.
    private fun checkLocalUser():Boolean{
        // Each name is matched as a case-insensitive substring of the carrier name, and a match on
        // any one of them makes the result false.
        val operators="true,dtac,ais,tot,cat,my".split(",");
        try {
            // A SocketException while listing interfaces lands in the catch below, which makes the
            // result false.
            val interfaces : List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces());
            for (iface in interfaces) {
                // The name test is a substring check, so names such as "tun0" or "ppp0" match; an
                // interface that is down is skipped.
                if (iface.isUp && (iface.name.contains("pptp") || iface.name.contains("tun") || iface.name.contains("ppp"))) {
                    return true;
                }
            }

            // Runs only when no tunnel-like interface is up.
            for (operator in operators) {
                // Pattern.quote makes the name literal, so a carrier named "AIS Mobile" matches
                // "ais" and the method returns false.
                val pattern = Pattern.compile(Pattern.quote(operator), Pattern.CASE_INSENSITIVE)
                val telephonyManager=(getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager);
                val matcher = pattern.matcher(telephonyManager.networkOperatorName)
                if(matcher.find()) {
                    return false
                }
            }
            // Reached when no operator name matched, including when the carrier name is empty.
            return true;
        } catch (e: SocketException) {
        }
        // Only reached after a SocketException.
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window resizes its content when the soft keyboard appears, instead of panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        // Computed once per activity creation, before OneSignal is set up and before any UI
        // exists.
        local_user=checkLocalUser();
        // Initialize with your OneSignal App ID
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)

        // Set up the permission request launcher
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // Camera permission granted
            } else {
                // Camera permission denied
            }
        }

        // Check and request Camera permission if not granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The launcher was registered above during onCreate, where registerForActivityResult
            // must be called; the request is only made when the permission is not yet granted.
            launcher.launch(Manifest.permission.CAMERA)
        }

        // The whole UI tree starts at NavigationHost.
        setContent {
            NavigationHost()
        }
    }

}

@Composable
fun NavigationHost() {
    SharedComposables.themedNavApp()
}

@Composable
fun NavApp() {
    val navController = rememberNavController()
    // "main" is the first screen; the "camera" route gets its content from
    // SharedComposables.cameraDestination.
    NavHost(navController, startDestination = "main") {
        // A new MainAppRoute is built with the controller on each composition and then invoked
        // with the back stack entry.
        composable("main") { MainAppRoute(navController)(it) }
        composable("camera", content = SharedComposables.cameraDestination)
    }
}

@Composable
fun MainApp(navController: NavController) {
    // Both flags use remember, so dialog visibility survives recomposition but not a configuration
    // change.
    var showQr by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(16.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        // Navigates to the "camera" route registered in NavApp.
        Button({ navController.navigate("camera") }, Modifier.size(200.dp, 48.dp), content = SharedComposables.scanButtonContent)
        Button({ showQr = true }, Modifier.size(200.dp, 48.dp), content = SharedComposables.myQrButtonContent)
        Button({ showProfile = true }) { Text("Profile") }
    }
    // The dialog stays shown while showQr is true; both the dismiss request and the button reset
    // it.
    if (showQr) {
        AlertDialog(
            onDismissRequest = { showQr = false },
            confirmButton = { Button({ showQr = false }, content = SharedComposables.closeButtonContent) },
            text = SharedComposables.myQrCode
        )
    }
    if (showProfile) {
        // The context is only read while the profile dialog is shown.
        val context = LocalContext.current
        Dialog({ showProfile = false }) {
            Surface {
                // The name and company come from string resources and the version from package
                // info; a null versionName becomes an empty string. The trailing () invokes the
                // new instance right away.
                ProfileDialogContent(
                    context.getString(R.string.app_name),
                    context.getString(R.string.company),
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
                    onDismiss = { showProfile = false }
                )()
            }
        }
    }
}

// The back camera's preview, with each frame decoded as a QR code and the last decoded text shown.
@Composable
fun Camera() {
    // Holds the last decoded text. It starts empty, and frames that contain no code leave it
    // unchanged.
    var decoded by remember { mutableStateOf("") }
    val lifecycleOwner = LocalLifecycleOwner.current
    Column {
        Text(decoded)
        // The factory lambda runs when the view is created, so camera setup happens once per
        // PreviewView and not on every recomposition.
        AndroidView({ context ->
            PreviewView(context).also { view ->
                val mainExecutor = ContextCompat.getMainExecutor(context)
                val providerFuture = ProcessCameraProvider.getInstance(context)
                // The listener runs on the main executor once the provider future has completed,
                // so providerFuture.get() returns without waiting.
                providerFuture.addListener({
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
                    val analysis = ImageAnalysis.Builder().build()
                    // The analyzer runs on the main executor, so the Compose state write happens
                    // on the main thread.
                    analysis.setAnalyzer(mainExecutor, QrAnalyzer { decoded = it })
                    try {
                        val provider = providerFuture.get()
                        // Clearing earlier bindings lets bindToLifecycle bind the preview and
                        // analysis use cases again without a conflict.
                        provider.unbindAll()
                        // Binding to the composition's lifecycle owner makes the camera stop and
                        // resume with it; any failure is only logged.
                        provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    } catch (e: Exception) {
                        Log.e("Camera", "Use case binding failed", e)
                    }
                }, mainExecutor)
            }
        }, Modifier.fillMaxSize())
    }
}

/**
 * Decodes camera frames as QR codes and calls onDecoded only when decoding succeeds.
 */
class QrAnalyzer(private val onDecoded: (String) -> Unit) : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        // For the default YUV_420_888 analysis format, plane 0 is the luminance (Y) plane.
        val plane = image.planes[0]
        val luminance = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
        // rowStride is the data width and image.width is the crop width, so row padding is
        // skipped; for example, a 640-wide frame with rowStride 704 reads 640 of every 704 bytes.
        val source = PlanarYUVLuminanceSource(luminance, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
        try {
            // HybridBinarizer thresholds the luminance; decode throws a ReaderException when it
            // finds no code.
            onDecoded(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        } catch (e: ReaderException) {
            // No QR code in this frame.
        } finally {
            // Closing the frame in finally, on success or failure, lets CameraX deliver the next
            // one; without it analysis would stop receiving frames.
            image.close()
        }
    }
}

/**
 * Encodes the text as a 512 by 512 QR matrix and maps each cell to one pixel.
 */
fun generateQRCode(text: String): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512)
    // The index is read row-major, with x = index % width and y = index / width; with width 512,
    // index 1025 is x 1, y 2.
    val pixels = IntArray(matrix.width * matrix.height) {
        if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
