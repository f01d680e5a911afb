/*
 * Hosts a DebugFragment by inflating the debug layout and placing the fragment in its root
 * container.
 */
package com.valsaro.services.nameid.utility

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valsaro.services.R

/**
 * Activity that displays a DebugFragment.
 */
class DebugViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_debug_view)

        val debugFragment = DebugFragment()

        supportFragmentManager.beginTransaction().apply {
            // replace swaps out any fragment already in the root container, including one restored
            // after recreation.
            replace(R.id.activity_debug_root, debugFragment)
            commit()
        }


    }
}
