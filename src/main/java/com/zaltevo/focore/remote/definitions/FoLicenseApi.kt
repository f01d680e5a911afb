package com.zaltevo.focore.remote.definitions

/**
 * Bound to RemoteConfig.licenseUrl. The registration service resolves it, and no call of the app
 * goes through it yet.
 */
interface FoLicenseApi
