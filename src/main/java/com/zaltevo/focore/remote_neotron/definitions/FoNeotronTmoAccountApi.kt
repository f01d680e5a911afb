/*
 * Declares an API interface with no endpoints, still registered against tmoUrl.
 */
package com.zaltevo.focore.remote_neotron.definitions

@Suppress("unused")
interface FoNeotronTmoAccountApi {

}
