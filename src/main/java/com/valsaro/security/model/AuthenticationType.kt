package com.valsaro.security.model

/**
 * How the last token was got; SecurityPrefs stores its name.
 */
enum class AuthenticationType {
    NO_AUTH,
    AUTH_ALL,
    AUTH_AKA,
    AUTH_IP
}
