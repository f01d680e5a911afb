/*
 * Models an on/off flag as two singleton subclasses. of maps a Boolean to ON or OFF, and isOn
 * returns the fixed flag that singleton holds.
 */
package com.valsaro.services.nameid.utility

sealed class OnOffState {
    companion object{
        fun of(value: Boolean) = when (value) {
            true -> On.ON
            false -> Off.OFF
        }
    }

    abstract fun isOn(): Boolean

    /**
     * The private constructor keeps ON the only instance, so comparing by identity works.
     */
    class On private constructor() : OnOffState() {
        companion object {
            private val enabled = true
            val ON = On()
        }

        override fun isOn(): Boolean = enabled
    }

    class Off private constructor() : OnOffState() {
        companion object {
            private val enabled = false
            val OFF = Off()
        }

        override fun isOn(): Boolean = enabled
    }
}
