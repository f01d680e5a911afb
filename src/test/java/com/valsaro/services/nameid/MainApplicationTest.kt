/*
 * Checks that the application Robolectric creates from the manifest is the instance
 * MainApplication exposes as both global instance and app context, and that any Activity, once set
 * up, is reported as the current one.
 */
package com.valsaro.services.nameid

import android.app.Activity
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun startsFromManifestAndTracksTheResumedActivity() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MainApplication.getGlobalInstance())
        assertSame(app, MainApplication.getAppContext())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(activity, MainApplication.getCurrentActivity())
    }
}
