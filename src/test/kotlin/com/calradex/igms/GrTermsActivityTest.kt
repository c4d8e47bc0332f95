/*
 * Checks both outcomes of the terms screen's Submit button under Robolectric. Ticked, it starts
 * the ministries screen with the login reply passed through and finishes itself. Unticked, it
 * starts nothing and shows the reminder toast.
 */
package com.calradex.igms

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GrTermsActivityTest {
    /**
     * Builds the terms screen through its full lifecycle, with the given XML as the extra it
     * forwards.
     */
    private fun terms(loginXml: String) = Robolectric.buildActivity(GrTermsActivity::class.java,
        Intent().putExtra("XML_RESPONSE_FROM_LOGIN", loginXml)).setup().get()

    @Test
    fun tickedSubmitOpensTheMinistriesWithTheLoginReply() {
        // A real login reply from ApiStandIn for an activated account, so the forwarded extra can
        // be compared for exact string equality.
        ApiStandIn.register("9000000201", "password201", activate = true)
        val loginXml = ApiStandIn.loginReply("9000000201", "password201")
        val activity = terms(loginXml)

        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.findViewById<Button>(R.id.btn_Submit).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SelectMinistriesActivity::class.java.name, next.component!!.className)
        assertEquals(loginXml, next.getStringExtra("XML_RESPONSE_FROM_LOGIN"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun untickedSubmitAsksForTheTick() {
        // Any string serves here, because the unticked path never forwards the extra.
        val activity = terms("<Response/>")

        activity.findViewById<Button>(R.id.btn_Submit).performClick()

        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Please tick the box to accept the terms", ShadowToast.getTextOfLatestToast())
    }
}
