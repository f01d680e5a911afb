/*
 * Declares an API interface with no endpoints, still registered against metroUrl.
 */
package com.zaltevo.focore.remote_neotron.definitions

@Suppress("unused")
interface FoNeotronMetroApi {

}
