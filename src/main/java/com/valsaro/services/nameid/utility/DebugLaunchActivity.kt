package com.valsaro.services.nameid.utility

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

/**
 * Small, transient Activity that launches [DebugViewActivity] and then finishes itself.
 */
class DebugLaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Post the launch so it runs after onCreate has completed.
        Handler().post { runLaunch(this) }
    }

    /**
     * Receives the activity explicitly because it runs later from the posted callback.
     */
    private fun runLaunch(activity: DebugLaunchActivity) {
        activity.launchDebugView()
    }
    private fun launchDebugView() {
        val debugIntent = Intent(this, DebugViewActivity::class.java)
        startActivity(debugIntent)
        // finish() comes right after startActivity, so this activity leaves the back stack and
        // Back from the debug view does not return here.
        finish()
    }
}
