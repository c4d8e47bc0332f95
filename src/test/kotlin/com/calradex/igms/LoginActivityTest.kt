/*
 * Drives LoginActivity under Robolectric against accounts set up through ApiStandIn. It covers the
 * initial fields, a successful login, local validation, a refused password, no network, activation
 * by OTP, and the sign-up and Back paths. Steps that reach the server finish on other threads, so
 * results are awaited with waitUntil and the dialog helpers instead of being read right after the
 * click. setUp grants the phone-state permission and sets a device id before every test.
 */
package com.calradex.igms

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = phoneWithPermissionGranted()

    @Test
    fun startsWithItsFields() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("Mobile number", activity.findViewById<EditText>(R.id.edt_mobile).hint)
        assertEquals("Password", activity.findViewById<EditText>(R.id.edt_password).hint)
        assertEquals("Login", activity.findViewById<Button>(R.id.btn_Login).text)
        assertEquals("Sign up", activity.findViewById<Button>(R.id.btn_Signup).text)
    }

    @Test
    fun activatedAccountLogsInToTheTerms() {
        // Each test registers its own mobile number, so no test depends on an account that another
        // test made.
        ApiStandIn.register("9000000401", "password401", activate = true)
        val activity = typeLogin("9000000401", "password401")

        // peek leaves the started intent in place, so nextStartedActivity can still take it on the
        // next line.
        waitUntil("the terms screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GrTermsActivity::class.java.name, next.component!!.className)
        // The forwarded extra is the server's reply XML, which holds the account's Mobile element.
        assertTrue(next.getStringExtra("XML_RESPONSE_FROM_LOGIN")!!.contains("<Mobile>9000000401</Mobile>"))
        // Neither the password's hash nor the salted hash sent as the password reaches the log
        val hash = ApiStandIn.sha256("password401")
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(hash) || it.msg.contains("Password=") })
    }

    @Test
    fun emptyFieldOrShortPasswordSendsNothing() {
        // Each typeLogin call builds a fresh LoginActivity, so the second check sees no error left
        // over from the first.
        var activity = typeLogin("", "password402")
        assertEquals("Please fill the mandatory field", activity.findViewById<EditText>(R.id.edt_mobile).error)

        activity = typeLogin("9000000402", "short")
        assertEquals("Password is required & should have more than 8 characters",
            activity.findViewById<EditText>(R.id.edt_password).error)
        // No MYDRAG log line names the service path, which the test reads as no request made for
        // either attempt.
        assertTrue(ShadowLog.getLogsForTag("MYDRAG").none { it.msg.contains("service1.asmx") })
    }

    @Test
    fun wrongPasswordIsRefused() {
        ApiStandIn.register("9000000403", "password403", activate = true)
        // Registers with one password and logs in with another; the refusal comes as a dialog and
        // no screen is started.
        val activity = typeLogin("9000000403", "password999")

        waitForDialog("Wrong Mobile number or Password. Please try to Login again")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun noNetworkIsReported() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Clears the active network after setup, so the click sees no connection; the dialog is
        // read straight after the click, with no waiting.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<EditText>(R.id.edt_mobile).setText("9000000404")
        activity.findViewById<EditText>(R.id.edt_password).setText("password404")
        activity.findViewById<Button>(R.id.btn_Login).performClick()

        assertEquals("No internet. Please check your internet connectivity.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun accountNotActivatedIsActivatedWithTheOtp() {
        // The account is registered without OTP verification, so the login leads to the OTP
        // dialog.
        ApiStandIn.register("9000000405", "password405", activate = false)
        val activity = typeLogin("9000000405", "password405")

        // A wrong OTP leaves the account inactive
        var otpDialog = waitForDialogTitled("Enter OTP recieved by Email/SMS")
        otpDialog.findViewById<EditText>(R.id.editTextOTP).setText("not-the-otp")
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForDialog("Invalid OTP")
        // A direct login through ApiStandIn still answers "User Not Activated", which proves the
        // wrong OTP changed nothing.
        assertEquals("User Not Activated", ApiStandIn.element(ApiStandIn.loginReply("9000000405", "password405"), "Message"))

        // A second Login tap reopens the OTP dialog. This time the dialog gets the OTP that
        // lastOtp takes from the last "sent to mobile" line of the API log.
        activity.findViewById<Button>(R.id.btn_Login).performClick()
        otpDialog = waitForDialogTitled("Enter OTP recieved by Email/SMS")
        otpDialog.findViewById<EditText>(R.id.editTextOTP).setText(ApiStandIn.lastOtp("9000000405"))
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForDialog("Successful").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the login screen") { shadowOf(activity).peekNextStartedActivity() != null }
        // After activation the app returns to the login screen and does not go on to the terms.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A direct login now gives the account's Mobile element, showing the activation took
        // effect.
        assertTrue(ApiStandIn.loginReply("9000000405", "password405").contains("<Mobile>9000000405</Mobile>"))
    }

    @Test
    fun signUpAndBackPaths() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.btn_Signup).performClick()
        val signupIntent = shadowOf(login).nextStartedActivity
        assertEquals(SignupActivity::class.java.name, signupIntent.component!!.className)

        val signup = Robolectric.buildActivity(SignupActivity::class.java, signupIntent).setup().get()
        signup.onBackPressed()
        assertEquals(LoginActivity::class.java.name, shadowOf(signup).nextStartedActivity.component!!.className)
        assertTrue(signup.isFinishing)

        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Back on the login screen shows a dialog titled "Exit App".
        again.onBackPressed()
        assertEquals("Exit App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
