/*
 * Represents an analytics event with a name, optional parameters and bit flags, and only the flags
 * are readable from outside. Equality and hashing both use all three fields, so equal events
 * always hash equally.
 */
package com.zaltevo.focore.analytics_core

class FoEvent {
    private var name: String = ""
    private var parameters: Map<String, Any?>? = null
    private var flags: Int = 0

    fun getFlags() = flags

    /**
     * The flags are left out of this text, and the parameters print as "{k = v, ...}" or as
     * "null".
     */
    override fun toString() =
        "(name = $name,  parameters = ${parameters?.map { entry -> "${entry.key} = ${entry.value}" }?.joinToString(prefix = "{",            postfix = "}" ) ?: "null"})"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FoEvent) return false

        if (name != other.name) return false
        if (parameters != other.parameters) return false
        return flags == other.flags
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + flags
        return result
    }
}
