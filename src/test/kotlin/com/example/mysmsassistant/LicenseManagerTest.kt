/*
 * Under Robolectric, with no licence stored beforehand, calls LicenseManager's licence check and
 * trial creation. It asserts that both return null and that the saved key and expiry still read as
 * empty strings afterwards.
 */
package com.example.mysmsassistant

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun licenceAndTrialAreRefusedWhenTheLicenceServerCannotBeReached() = runBlocking {
        // runBlocking lets the suspend calls run in a plain JUnit test, each awaited before its
        // assertion.
        assertNull(LicenseManager.validateLicense(context, "ABCD-1234", "ana@example.pt"))
        assertNull(LicenseManager.createTrial(context, "ana@example.pt", "Ana Silva", "Loja"))
        assertEquals("", LicenseManager.getSavedLicenseKey(context))
        assertEquals("", LicenseManager.getSavedExpiresAt(context))
    }
}
