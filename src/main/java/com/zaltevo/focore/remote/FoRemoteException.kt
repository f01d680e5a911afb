/*
 * Error thrown when FoRemote is used before initialize.
 */
package com.zaltevo.focore.remote

sealed class FoRemoteException(msg: String) : Throwable(msg) {
    object FoRemoteServiceNotInitialized : FoRemoteException("FoRemote is not initialized, call FoRemote.initialize()")
}
