package com.valsaro.services.nameid.repository.vbc

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's push receiver: Firebase Cloud Messaging calls it with each push message, whose data
 * goes to Engage (the challenge of a VBC registration, content pushes).
 */
class NameIDMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        EngageAppWrapper.forwardPushMessage(message.data)
    }
}
