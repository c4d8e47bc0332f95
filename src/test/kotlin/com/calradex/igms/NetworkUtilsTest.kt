/*
 * Takes NetworkUtils.isNetworkAvailable through three states of Robolectric's ConnectivityManager
 * shadow. These are the default connected network, a Wi-Fi network that is present but
 * disconnected, and no active network at all.
 */
package com.calradex.igms

import android.net.ConnectivityManager
import android.net.NetworkInfo

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {
    @Test
    fun onlyAConnectedNetworkIsAvailable() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Robolectric's default active network is connected, so the true case needs no setup.
        assertTrue(NetworkUtils.isNetworkAvailable(app))

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertFalse(NetworkUtils.isNetworkAvailable(app))

        connectivity.setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isNetworkAvailable(app))
    }
}
