package com.zaltevo.engage.core.domain.model

/** A command the server leaves for this device. */
sealed class Command {
    object RefreshTokenCommand : Command()
    object RemoteConfigCommand : Command()
    object UndeliveredContentCommand : Command()
}
