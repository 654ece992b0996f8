package com.quatano.dog24

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.onesignal.OneSignal
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.regex.Pattern

/**
 * Top-level flag shared across the app; it is overwritten with the result of checkLocalUser() on
 * every onCreate.
 */
var local_user=false;
class MainActivity : ComponentActivity() {
    val ONESIGNAL_APP_ID="YOUR_ONESIGNAL_APP_ID"
    private val CAMERA_PERMISSION_REQUEST_CODE = 1001

    // True when a VPN/tunnel interface is up, or when the network operator matches none of the listed names.
    private fun checkLocalUser():Boolean{
        var replacements="true,dtac,ais,tot,cat,my";
        var repl=replacements.split(",");
        try {
            val interfaces : List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces());
            for (iface in interfaces) {
                if (iface.isUp && (iface.name.contains("pptp") || iface.name.contains("tun") || iface.name.contains("ppp"))) {
                    return true;
                }
            }

            for (operator in repl) {
                val pattern = Pattern.compile(Pattern.quote(operator), Pattern.CASE_INSENSITIVE)
                val telephonyManager=(getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager);
                val matcher = pattern.matcher(telephonyManager.networkOperatorName)
                if(matcher.find()) {
                    return false
                }
            }
            return true;
        } catch (e: SocketException) {
        }
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        // This is set before setContent, so composables read the computed value rather than the
        // initial false.
        local_user=checkLocalUser();
        // Initialize with your OneSignal App ID
        OneSignal.initWithContext(this)
        // initWithContext runs before setAppId so that the SDK has a context when the app id is
        // applied.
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
            launcher.launch(Manifest.permission.CAMERA)
        }

        setContent {
            NavigationHost()
        }
    }

}
