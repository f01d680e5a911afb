// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.FirebaseMessagingService),
// the base of an app's push receiver; no push server is reached. A push message reaches the app's
// subclass, registered in the manifest for com.google.firebase.MESSAGING_EVENT, as a start of the
// service with an intent of that action whose string extras are the message's data; it is handed
// to onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    /** Called with each push message for this app. */
    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onMessageReceived(RemoteMessage(intent?.extras ?: Bundle()))
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
