package com.calradex.igms

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The phone as the tests find it: the user has granted the phone-state permission, and the device has an id. */
fun phoneWithPermissionGranted() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    // A fixed ANDROID_ID, the same on every run.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device-1")
}

/** Runs the main looper until [done] holds, while the app's OkHttp calls go on in their own threads. */
fun waitUntil(what: String, done: () -> Boolean) {
    // Gives up after 15 seconds.
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        // idle() runs what the network threads posted to the main thread, such as replies and
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // A 20 ms pause between rounds lets the OkHttp threads make progress.
        Thread.sleep(20)
    }
    // Fails with a message naming what never happened.
    assertTrue("timed out waiting for $what", false)
}

/** Waits for the app's latest dialog to show [message], and gives it. */
fun waitForDialog(message: String): AlertDialog {
    waitUntil("the dialog '$message'") {
        // No dialog yields null, which never equals the message.
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == message
    }
    return ShadowAlertDialog.getLatestAlertDialog()
}

/** Waits for the app's latest dialog to be showing with [title], and gives it. */
fun waitForDialogTitled(title: String): AlertDialog {
    waitUntil("the dialog '$title'") {
        // isShowing keeps a dismissed dialog with the same title from counting.
        ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == title } == true
    }
    return ShadowAlertDialog.getLatestAlertDialog()
}

/** Starts the login screen, types [mobile] and [password] and taps Login. */
fun typeLogin(mobile: String, password: String): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
    activity.findViewById<EditText>(R.id.edt_password).setText(password)
    activity.findViewById<Button>(R.id.btn_Login).performClick()
    return activity
}

/** Calls the API stand-in directly, as another phone would, to set up accounts for the tests. */
object ApiStandIn {
    /**
     * Reads time out after 10 seconds, inside waitUntil's 15, so a stalled call fails here first.
     */
    private val client = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
    /**
     * Read by lastOtp, relative to the working directory.
     */
    private val log = File("target/api/api.log")

    fun call(method: String, vararg query: Pair<String, String>): String {
        val url = HttpUrl.Builder().scheme("https").host("api.pgportal.gov.in")
            .addPathSegments("mobileapi/service1.asmx/$method")
        // HttpUrl encodes each query value.
        query.forEach { url.addQueryParameter(it.first, it.second) }
        // use() closes the response. A missing body throws.
        client.newCall(Request.Builder().url(url.build()).build()).execute().use { return it.body!!.string() }
    }

    fun element(xml: String, name: String): String =
        Regex("<$name>([^<]*)</$name>").find(xml)!!.groupValues[1]

    fun sha256(text: String) = element(call("SHA256Password", "testPassword" to text), "Message")

    fun lastOtp(mobile: String): String =
        log.readLines().last { it.endsWith("sent to mobile $mobile") }.split(" ")[1]

    /** Registers an account through the stand-in's own calls; it is activated with its OTP when [activate]. */
    fun register(mobile: String, password: String, activate: Boolean) {
        // Ping's sessionId is the SID that RegisterUser needs.
        val session = element(call("Ping", "deviceId" to "setup", "auth" to "iosws"), "sessionId")
        val hash = sha256(password)
        // Both password fields carry the hash, never the plain text.
        val message = element(call("RegisterUser", "auth" to "iosws", "SID" to session, "Name" to "Test User",
            "Gender" to "f", "Email" to "$mobile@example.org", "Mobile" to mobile, "Password" to hash,
            "ConfirmPass" to hash, "countryCode" to "001"), "Message")
        // The server's message is the failure text, so a refusal shows its reason.
        assertTrue(message, message == "Successful")
        if (activate) call("VeriFyOTP", "auth" to "iosws", "Mobile" to mobile, "OTP" to lastOtp(mobile))
    }

    /** Logs in through the stand-in's own calls, as LoginActivity does, and gives its reply. */
    fun loginReply(mobile: String, password: String): String {
        // The salt is fetched per mobile and comes back in the sessionId element.
        val salt = element(call("PingSalt", "auth" to "iosws", "mobile" to mobile), "sessionId")
        // Password = sha256(sha256(password) + salt), so the same password sends a different value
        // for each salt.
        return call("UserLogin", "auth" to "iosws", "UserId" to mobile, "Password" to sha256(sha256(password) + salt))
    }
}
