/*
 * Follows Back from the ministry screen. MainActivity shows "name (code)" from its extras, and
 * Back opens SelectMinistriesActivity with the same login reply. Back there opens GrTermsActivity,
 * again with that reply. The ministries screen is built from the exact intent that Back produced,
 * so the test also checks that this intent is enough for it to load.
 */
package com.calradex.igms

import android.content.Intent
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = phoneWithPermissionGranted()

    @Test
    fun showsTheMinistryAndBackReturnsThroughTheMinistriesToTheTerms() {
        ApiStandIn.register("9000000301", "password301", activate = true)
        val loginXml = ApiStandIn.loginReply("9000000301", "password301")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()
            .putExtra("MINISTRY_NAME", "Department of Posts").putExtra("MINISTRY_CODE", "DPOST")
            .putExtra("XML_RESPONSE_FROM_LOGIN", loginXml)).setup().get()
        assertEquals("Department of Posts (DPOST)", main.findViewById<TextView>(R.id.textViewHeading).text.toString())

        main.onBackPressed()
        val back = shadowOf(main).nextStartedActivity
        assertEquals(SelectMinistriesActivity::class.java.name, back.component!!.className)
        assertEquals(loginXml, back.getStringExtra("XML_RESPONSE_FROM_LOGIN"))

        val ministries = Robolectric.buildActivity(SelectMinistriesActivity::class.java, back).setup().get()
        val dropdown = ministries.findViewById<TextView>(R.id.text_view_for_dropdown)
        // The tests treat the dropdown's click listener as the sign that the ministry list has
        // loaded, so Back is pressed only after loading.
        waitUntil("the ministry list") { shadowOf(dropdown).onClickListener != null }

        ministries.onBackPressed()
        val terms = shadowOf(ministries).nextStartedActivity
        assertEquals(GrTermsActivity::class.java.name, terms.component!!.className)
        assertEquals(loginXml, terms.getStringExtra("XML_RESPONSE_FROM_LOGIN"))
    }
}
