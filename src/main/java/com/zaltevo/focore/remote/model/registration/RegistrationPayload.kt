package com.zaltevo.focore.remote.model.registration

import com.zaltevo.focore.remote.model.BasePayload

/**
 * The payload of a RegistrationRequest.
 */
class RegistrationPayload : BasePayload()
