package com.calradex.igms

import android.widget.Button
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
}
