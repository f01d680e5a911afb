package com.zaltevo.focore.remote.model

import java.io.Serializable

/**
 * The user a registration or token request is made for.
 */
class UserObject : Serializable
