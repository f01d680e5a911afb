/*
 * Lets use cases ask which optional modules are present, and fetch the contacts and Firebase
 * modules, either of which may be null.
 */
package com.zaltevo.engage.core.domain.repo

import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent

/** The optional modules registered with the SDK. */
interface ComponentProvider {
    fun firebaseComponent(): IFirebaseComponent?
    fun hasContactComponent(): Boolean
    fun hasFirebaseComponent(): Boolean
    fun hasBaseComponent(): Boolean
    fun contactComponent(): IContactComponent?
}
