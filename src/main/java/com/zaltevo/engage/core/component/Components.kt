package com.zaltevo.engage.core.component

import android.content.Context

/** The SDK's contacts module: removes the contacts made for content. */
interface IContactComponent {
    fun deleteRawContact(context: Context, contactId: Long): Boolean
}

/** A module that receives push messages and tokens on the SDK's behalf. */
interface IFirebaseComponent {
    fun initialize(context: Context)
    fun getToken(context: Context): String?
}

/** A module that shows content over an incoming call. */
interface IOverlayComponent {
    fun dismissOverlay(context: Context): Boolean
}
