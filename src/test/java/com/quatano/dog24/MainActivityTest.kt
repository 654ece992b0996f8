/*
 * Robolectric tests drive MainActivity through its Compose semantics tree and do not use a Compose
 * test rule. Helpers walk the view hierarchy to the Compose root, flatten its semantics nodes,
 * read their text and call their click actions directly. After each click they idle the main
 * looper so that recomposition, navigation and dialogs settle. A reflection proxy fakes the
 * CameraX image interfaces, which lets QrAnalyzer be fed a generated QR bitmap without a camera.
 */
package com.quatano.dog24

import android.Manifest
import android.graphics.Color
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each call builds a new activity and drives it through setup to resumed and visible, so a
     * test that calls it twice gets two independent activities.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Depth-first search: returns the view itself if it is a T, otherwise the first match among
     * its children in child order, or null when nothing matches.
     */
    private fun <T> find(view: View, type: Class<T>): T? = type.cast(view.takeIf(type::isInstance))
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /**
     * Starts at the first ViewRootForTest, the Compose host, and throws NullPointerException if
     * the view holds no Compose content.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        // Pre-order flattening puts each parent before its children, so first() on the result is
        // the root node.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return all(find(view, ViewRootForTest::class.java)!!.semanticsOwner.rootSemanticsNode)
    }

    /**
     * A node without a Text property gives an empty list rather than throwing, and a node holding
     * several text entries returns all of them.
     */
    private fun texts(node: SemanticsNode) = node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun texts(view: View) = nodes(view).flatMap(::texts)

    private fun click(view: View, label: String) {
        // Takes the first node in pre-order that has both the label and an OnClick action and
        // invokes that action directly; throws NoSuchElementException when no node matches.
        nodes(view).first { label in texts(it) && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        // Runs the work the click posted, such as recomposition or showing a dialog, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every method of the proxy returns the answer keyed by its name, ignoring arguments, and
     * returns null for any name without one.
     */
    private fun <T> fake(type: Class<T>, vararg answers: Pair<String, Any>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answers.toMap()[method.name] })

    @Test
    fun startShowsMainScreenSetsUpOneSignalAndAsksForCameraOnlyWhenNotGranted() {
        val activity = start()
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Scan", "My QR")))
        assertTrue(ShadowLog.getLogsForTag("OneSignal").any { it.msg.startsWith("setAppId called with id: ${activity.ONESIGNAL_APP_ID}") })
        // The first start has no camera permission, so exactly one permission, CAMERA, was
        // requested.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // Once the permission is granted at the application level, a second fresh activity
        // requests nothing.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertNull(shadowOf(start()).lastRequestedPermission)
    }

    @Test
    fun localUserIsFalseOnlyForListedOperators() {
        // The app reads this same shadowed TelephonyManager, so the operator name set here is the
        // one the next start() sees.
        val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        telephony.setNetworkOperatorName("AIS")
        start()
        // local_user is a global that each start() overwrites, so the two checks depend on running
        // in this order.
        assertFalse(local_user)
        telephony.setNetworkOperatorName("Vodafone")
        start()
        assertTrue(local_user)
    }

    @Test
    fun myQrShowsTheCodeUntilClosed() {
        click(start().window.decorView, "My QR")
        // The most recently shown dialog is the one the click just opened.
        val dialog = ShadowDialog.getLatestDialog()
        // The square QR image makes the dialog taller than it is wide.
        val size = nodes(dialog.window!!.decorView).first().size
        assertTrue(size.height > size.width)
        click(dialog.window!!.decorView, "Close")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun profileShowsNameCompanyAndVersionUntilClosed() {
        click(start().window.decorView, "Profile")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("App Name: dog24", "Company: Quatano", "Version: 1.0")))
        click(dialog.window!!.decorView, "Close")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun scanOpensTheCameraScreenWithNoCameraAndBackReturns() {
        val activity = start()
        // Navigation stays in the same activity, and a PreviewView appearing shows that the camera
        // screen rendered even though Robolectric has no camera.
        click(activity.window.decorView, "Scan")
        assertNotNull(find(activity.window.decorView, PreviewView::class.java))
        assertFalse(activity.isFinishing)
        // Back goes through the dispatcher, so navigation pops to the main screen instead of
        // finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("Scan" in texts(activity.window.decorView))
    }

    @Test
    fun analyzerDecodesTheGeneratedQrCode() {
        val bitmap = generateQRCode("dog24-user")
        // Filled row by row with a stride equal to the width, giving width × height ARGB ints.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The red channel of each pixel becomes one byte in a single plane whose row stride equals
        // the width, giving a tightly packed one-byte-per-pixel buffer.
        val plane = fake(ImageProxy.PlaneProxy::class.java,
            "getBuffer" to ByteBuffer.wrap(ByteArray(pixels.size) { Color.red(pixels[it]).toByte() }), "getRowStride" to bitmap.width)
        var decoded: String? = null
        // Only the listed methods have answers, and any other call on either fake returns null.
        QrAnalyzer { decoded = it }.analyze(fake(ImageProxy::class.java,
            "getPlanes" to arrayOf(plane), "getWidth" to bitmap.width, "getHeight" to bitmap.height))
        // The callback must receive exactly the string that was encoded, which closes the round
        // trip from generator to analyzer.
        assertEquals("dog24-user", decoded)
    }
}
