package com.zaltevo.focore.remote.model.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The answer to a registration: the licence state of the user. A missing state is null.
 */
class LicenseResponse(
    @Expose
    @SerializedName("licenseState")
    val licenseState: LicenseState? = null
) : Serializable
