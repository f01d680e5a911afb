// Stand-in for Firebase Cloud Messaging's push message (com.google.firebase.messaging.RemoteMessage):
// the message as delivered to FirebaseMessagingService, its data the string extras of the
// delivering intent.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val extras: Bundle) {

    /** The message's data, key to value. */
    val data: Map<String, String>
        get() = extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
}
