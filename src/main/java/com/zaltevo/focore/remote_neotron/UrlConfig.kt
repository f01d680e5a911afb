/*
 * Holds the base URLs that FoRemoteNeotron.updateUrls assigns to each API interface. Every value
 * has a default and can be overridden through the constructor.
 */
package com.zaltevo.focore.remote_neotron

class UrlConfig(
    val activityUrl: String = "https://wsg.carrier.example/vendor/",
    val neotronUrl: String = "https://analytics.vendor.example/",
    val metroUrl: String = "https://license.vendor.example",
    val tmoUrl: String = "https://selfservice.geo.carrier.example/",
    val mataV2Url: String = "https://apis.carrier.example/mas/v1/"
)
