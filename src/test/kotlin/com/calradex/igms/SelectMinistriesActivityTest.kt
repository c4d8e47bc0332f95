/*
 * Checks both ways SelectMinistriesActivity opens a ministry: from its fixed grid and from the
 * server list behind a searchable dropdown. It also covers the permission prompt and the case with
 * no login reply. Every ministry pick must start MainActivity with the name, the code and the same
 * login reply, and assertOpensMinistry holds that check. The list loads off the main thread, so
 * the tests wait on the dropdown's click listener.
 */
package com.calradex.igms

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectMinistriesActivityTest {
    @Before
    fun setUp() = phoneWithPermissionGranted()

    /**
     * Registers and activates an account for the mobile number, then logs in through ApiStandIn.
     * It opens the screen with that reply and returns both, so tests can compare the forwarded
     * extra.
     */
    private fun ministriesAfterLogin(mobile: String): Pair<SelectMinistriesActivity, String> {
        ApiStandIn.register(mobile, "password-$mobile", activate = true)
        val loginXml = ApiStandIn.loginReply(mobile, "password-$mobile")
        val activity = Robolectric.buildActivity(SelectMinistriesActivity::class.java,
            Intent().putExtra("XML_RESPONSE_FROM_LOGIN", loginXml)).setup().get()
        return activity to loginXml
    }

    private fun assertOpensMinistry(activity: SelectMinistriesActivity, name: String, code: String, loginXml: String) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(name, next.getStringExtra("MINISTRY_NAME"))
        assertEquals(code, next.getStringExtra("MINISTRY_CODE"))
        assertEquals(loginXml, next.getStringExtra("XML_RESPONSE_FROM_LOGIN"))
    }

    @Test
    fun gridShowsTenTilesAndATapOpensThatMinistry() {
        val (activity, loginXml) = ministriesAfterLogin("9000000701")
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = grid.adapter!!
        assertEquals(10, adapter.itemCount)
        // Creates and binds a holder for each position directly through the adapter, so every tile
        // can be checked without scrolling or layout.
        val tiles = (0 until 10).map { adapter.createViewHolder(grid, 0).also { tile -> adapter.bindViewHolder(tile, it) } }
        val labels = tiles.map { it.itemView.findViewById<TextView>(R.id.textView).text.toString().trim() }
        // All ten labels must be non-empty and must differ from each other.
        assertEquals(10, labels.filter { it.isNotEmpty() }.distinct().size)
        tiles.forEach { assertNotNull(it.itemView.findViewById<ImageView>(R.id.imageView).drawable) }

        // Position 3 is the Posts tile, and it must open DPOST.
        assertEquals("Posts", labels[3])
        tiles[3].itemView.performClick()
        assertOpensMinistry(activity, "Department of Posts", "DPOST", loginXml)
    }

    @Test
    fun serverListFiltersAndOpensTheMinistryPicked() {
        val (activity, loginXml) = ministriesAfterLogin("9000000702")
        val dropdown = activity.findViewById<TextView>(R.id.text_view_for_dropdown)
        waitUntil("the ministry list") { shadowOf(dropdown).onClickListener != null }

        dropdown.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.listView_of_searchableSpinner)
        // The server list is expected to hold more entries than the ten-tile grid.
        assertTrue(list.adapter.count > 10)
        dialog.findViewById<EditText>(R.id.editText_of_searchableSpinner).setText("rail")
        // Waits until typing "rail" leaves exactly one row, then clicks that row.
        waitUntil("the filtered list") { list.adapter.count == 1 }
        list.performItemClick(null, 0, 0)

        assertOpensMinistry(activity, "Ministry of Railways", "MORLY", loginXml)
    }

    @Test
    fun permissionGrantedAtThePromptLoadsTheList() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is denied when the screen is created. Granting it and passing the result
        // with request code 1 must then start the list loading.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val (activity, _) = ministriesAfterLogin("9000000703")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_PHONE_STATE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        val dropdown = activity.findViewById<TextView>(R.id.text_view_for_dropdown)
        waitUntil("the ministry list") { shadowOf(dropdown).onClickListener != null }
    }

    @Test
    fun withoutTheLoginItAsksForItAndLoadsNothing() {
        // With no login extra at all, a toast asks the user to log in and no service request is
        // logged.
        Robolectric.buildActivity(SelectMinistriesActivity::class.java).setup()

        assertEquals("Please login & try again", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("MYDRAG").none { it.msg.contains("service1.asmx") })
    }
}
