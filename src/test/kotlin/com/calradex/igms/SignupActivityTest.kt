/*
 * Drives SignupActivity under Robolectric. It covers the cascading country, state and district
 * pickers, the gender popup menu, form validation, and a full registration with OTP activation
 * followed by login. It also covers the permission prompt and a duplicate e-mail. setUp sets the
 * phone-state permission and device id, then builds a fresh sign-up screen for each test. Pickers
 * fill from lists loaded off the main thread, so pick waits for a field's click listener before
 * tapping it. sent reads the MYDRAG log lines to show which service calls were made.
 */
package com.calradex.igms

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignupActivityTest {
    /**
     * Rebuilt before each test; the permission test replaces it after denying the permission.
     */
    private lateinit var activity: SignupActivity

    @Before
    fun setUp() {
        phoneWithPermissionGranted()
        activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    /** Taps a tap-to-pick field once its list has loaded, and picks [name] from the dialog's list. */
    private fun pick(fieldId: Int, listId: Int, name: String) {
        // The tests treat a field's click listener as the sign that its list has loaded.
        waitUntil("the list behind field $fieldId") { shadowOf(field(fieldId)).onClickListener != null }
        field(fieldId).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(listId)
        // first throws NoSuchElementException when the name is not in the list.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        list.performItemClick(null, position, 0)
    }

    private fun pickGender(name: String) {
        field(R.id.edt_gender).performClick()
        // The gender choices appear as a popup whose content view is a ListView of MenuItems,
        // matched here by title.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).title == name }
        menu.performItemClick(null, position, 0)
    }

    private fun fillForm(mobile: String, email: String, password: String) {
        field(R.id.edt_name).setText("Test User")
        field(R.id.edt_email).setText(email)
        field(R.id.edt_mobile).setText(mobile)
        field(R.id.edt_password).setText(password)
        field(R.id.edt_password2).setText(password)
        field(R.id.edt_address1).setText("1 Main Road")
        // "Others" is the gender later expected to reach the server as "o".
        pickGender("Others")
        // Nepal keeps state, district and pincode hidden, so fillForm picks nothing beyond the
        // country.
        pick(R.id.edt_countrycode, R.id.listView_of_searchableSpinner_country, "Nepal")
    }

    private fun signUp() = activity.findViewById<Button>(R.id.btn_Signup).performClick()

    private fun sent() = ShadowLog.getLogsForTag("MYDRAG").map { it.msg }

    @Test
    fun indiaLoadsItsStatesAndThenItsDistricts() {
        pick(R.id.edt_countrycode, R.id.listView_of_searchableSpinner_country, "India")
        // The state and district lists are each awaited after their parent pick, following the
        // cascade.
        pick(R.id.edt_statecode, R.id.listView_of_searchableSpinner_state, "Karnataka")
        pick(R.id.edt_districtcode, R.id.listView_of_searchableSpinner_district, "Mysuru")

        assertEquals("India", field(R.id.edt_countrycode).text.toString())
        assertEquals("Karnataka", field(R.id.edt_statecode).text.toString())
        assertEquals("Mysuru", field(R.id.edt_districtcode).text.toString())
    }

    @Test
    fun anotherCountryHidesStateDistrictAndPincode() {
        pick(R.id.edt_countrycode, R.id.listView_of_searchableSpinner_country, "Nepal")

        assertEquals("Nepal", field(R.id.edt_countrycode).text.toString())
        for (id in listOf(R.id.edt_statecode, R.id.edt_districtcode, R.id.edt_pincode)) {
            assertEquals(View.GONE, field(id).visibility)
        }
    }

    @Test
    fun genderMenuFillsTheField() {
        pickGender("Female")
        assertEquals("Female", field(R.id.edt_gender).text.toString())
    }

    @Test
    fun registersActivatesWithTheOtpAndThenLogsIn() {
        fillForm("9000000501", "new501@example.org", "password501")
        signUp()
        // The first dialog reports the registration; its OK button leads to the OTP dialog.
        val registered = waitForDialog("Successful")
        // The log has RegisterUser's path, without the password hash and the user's details
        assertTrue(sent().single { it.contains("/RegisterUser") }.endsWith("/RegisterUser"))

        registered.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val otpDialog = waitForDialogTitled("Enter OTP")
        // lastOtp reads the OTP from the last log line sent for this mobile.
        otpDialog.findViewById<EditText>(R.id.editTextOTP).setText(ApiStandIn.lastOtp("9000000501"))
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForDialog("Successful").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the login screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val login = typeLogin("9000000501", "password501")
        waitUntil("the terms screen") { shadowOf(login).peekNextStartedActivity() != null }
        val terms = shadowOf(login).nextStartedActivity
        assertEquals(GrTermsActivity::class.java.name, terms.component!!.className)
        // The reply carries Gender "o", the value that the "Others" pick became.
        assertTrue(terms.getStringExtra("XML_RESPONSE_FROM_LOGIN")!!.contains("<Gender>o</Gender>"))
    }

    @Test
    fun permissionGrantedAtThePromptLoadsTheCountries() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // Built again because the screen from setUp was created with the permission granted.
        activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_PHONE_STATE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        // A successful country pick shows that the list loaded after the grant.
        pick(R.id.edt_countrycode, R.id.listView_of_searchableSpinner_country, "Nepal")
    }

    @Test
    fun formChecksSetTheFieldErrorAndSendNothing() {
        fillForm("9000000502", "new502@example.org", "password502")

        // Each check breaks one field, taps Sign up, reads that field's error, then restores the
        // field so the next check reaches its own rule.
        field(R.id.edt_name).setText("")
        signUp()
        assertEquals("Please fill the mandatory field", field(R.id.edt_name).error)
        field(R.id.edt_name).setText("Test User")

        field(R.id.edt_password).setText("short")
        field(R.id.edt_password2).setText("short")
        signUp()
        assertEquals("Password is required & should have more than 8 characters", field(R.id.edt_password).error)
        field(R.id.edt_password).setText("password502")

        field(R.id.edt_password2).setText("password503")
        signUp()
        assertEquals("Password and Confirm password do not match. They should be the same.",
            field(R.id.edt_password2).error)
        field(R.id.edt_password2).setText("password502")

        // With Nepal picked, a typed state or district is refused, since states and districts
        // belong only to India.
        field(R.id.edt_statecode).setText("Karnataka")
        signUp()
        assertEquals("States can be selected only for India", field(R.id.edt_statecode).error)
        // The state is cleared first, so the next tap reports the district instead.
        field(R.id.edt_statecode).setText("")

        field(R.id.edt_districtcode).setText("Mysuru")
        signUp()
        assertEquals("Districts can be selected only for India", field(R.id.edt_districtcode).error)

        // Gives any late request a short window to appear in the log before checking that no hash
        // call or registration call was sent.
        Thread.sleep(300)
        assertTrue(sent().none { it.contains("SHA256Password") || it.contains("RegisterUser") })
    }

    @Test
    fun sameEmailAgainOpensTheOtpDialog() {
        // The existing account's e-mail is its mobile number plus "@example.org", as
        // ApiStandIn.register builds it, so the new form reuses that address.
        ApiStandIn.register("9000000601", "password601", activate = false)
        fillForm("9000000602", "9000000601@example.org", "password602")
        signUp()

        // Accepting the duplicate-email dialog leads to the OTP dialog.
        waitForDialog("Someone already registered with this E-mail").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForDialogTitled("Enter OTP")
    }
}
