package com.zaltevo.engage.core.util.exception

/** Thrown when EngageApp is used before EngageInitProvider has set it up. */
class EngageInitException(message: String) : IllegalStateException(message)

/** Thrown when a call is not allowed in the SDK's current state. */
class EngageIllegalOperationException(message: String) : IllegalStateException(message)

/** Thrown when a setting asked for has no value. */
class EngageParameterException(message: String) : IllegalArgumentException(message)

/** Thrown when the SDK's own storage fails. */
class EngageInternalException(message: String) : RuntimeException(message)
