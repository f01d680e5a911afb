package com.zaltevo.engage.core

import android.content.Context
import androidx.annotation.Keep
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.util.exception.EngageIllegalOperationException
import com.zaltevo.engage.core.util.exception.EngageInitException
import com.zaltevo.engage.core.util.exception.EngageParameterException
import com.zaltevo.engage.core.util.log.L
import java.io.Serializable

/**
 * This class provides methods and interfaces to the integrator.
 * @see isPhoneNumberRegistered
 * @see OnEngageContentDisplayedListener
 */
@Keep
class EngageApp private constructor() {
    /**
     * Holds the information pushed to the app from Caller ID engine
     * @property contactName the name of contact
     * @property phoneNumbers In case of the same contact has different phone numbers, it can have more than one.
     * @param activationDate the activation date time.
     * @param expirationDate the expiration date time.
     */
    @Keep
    class EngagePushedContent(
        val contactName: String?,
        val phoneNumbers: List<String>,
        val activationDate: Long,
        val expirationDate: Long
    ) : Serializable {
        /**
         * The images sit outside the constructor, so they are set after construction. Being fields
         * of a Serializable class, they still travel with it.
         */
        var contactImage: ByteArray? = null
        var smallOverlayImage: ByteArray? = null
        var largeOverlayImage: ByteArray? = null
    }

    /**
     * It is used an wrapper for information send to callback interface.
     */
    @Keep
    class EngageDisplayedContent(
        val phoneNumber: String,
        val callerName: String?,
        val callTime: Long,
    ) {
        var imageData: ByteArray? = null

        override fun toString(): String {
            // Yields "image is  null" when there is no image and "image is not null" when there is
            // one.
            val imageStatus = if (imageData == null) "" else "not"
            return "number: $phoneNumber - name: $callerName - callTime: $callTime - image is $imageStatus null"
        }
    }

    /**
     * Implement this interface with a callback to receive information about a displayed Caller ID card.
     */
    @Keep
    interface OnEngageContentDisplayedListener {
        @Keep
        fun onDisplayed(content: EngageDisplayedContent)
    }

    /**
     * Implement this interface with a callback to handle the data push from Caller ID engine.
     */
    @Keep
    interface OnEngageContentPushedListener {
        @Keep
        fun onPushed(content: EngagePushedContent)
    }

    /**
     * These setters go to the logger and to EngageAppParams, not to engageCore, so they work
     * before the SDK is initialized.
     */
    @Keep
    object Settings {
        @JvmStatic
        fun setMinimumLoggingLevel(level: Int) = L.setLevel(level)

        @JvmStatic
        fun setLoggingInterceptor(interceptor: IEngageLoggingInterceptor) =
            L.setInterceptor(interceptor)

        @JvmStatic
        fun putCustomMetadata(key: String, value: Any) = EngageAppParams.setExtraMetadata(key, value)
    }

    /**
     * Passes the data of an inbound push message to the SDK.
     *
     * @param pushMessageData message payload to be verified for the content of the inbound communication.
     */
    fun handlePushMessage(pushMessageData: Map<String, String>) =
        ComponentRegistry.engageCore!!.handlePushMessage(pushMessageData)

    /**
     * Use the phone number to register the device to Caller ID engine.
     *
     * @param number the MSISDN number of the device.
     */
    fun register(number: String, registrationHandler: EngageRegistrationHandler) =
            ComponentRegistry.engageCore!!.register(number, registrationHandler)

    /**
     * Informs the SDK that contact/phone number list is changed.
     */
    fun onPermissionChanged() {
        ComponentRegistry.engageCore!!.onPermissionChanged()
    }

    /**
     * This method tells Caller ID Engine to stop responding to the device with the given phone number.
     *
     * @param number MSISDN
     */
    @Throws(EngageIllegalOperationException::class)
    fun unregister(
        number: String,
        handler: EngageUnregistrationHandler
    ) =
            ComponentRegistry.engageCore!!.unregister(number, handler)

    fun setEnabled(isEnabled: Boolean) {
        ComponentRegistry.engageCore!!.setEnabled(isEnabled)
    }


    fun onCustomTokenRefreshed(token: String) {
        ComponentRegistry.engageCore!!.onCustomTokenRefreshed(token)
    }

    @Deprecated("This method will be removed or provide other means to do the same job")
    @Throws(EngageParameterException::class)
    fun getCleanWorkerInterval() = ComponentRegistry.engageCore!!.getCleanWorkerInterval()

    @Deprecated("This method will be removed or provide other means to do the same job")
    fun setCleanWorkerInterval(timeInMinutes: Int) = ComponentRegistry.engageCore!!.setCleanWorkerInterval(timeInMinutes)

    @Throws(EngageIllegalOperationException::class)
    fun changeNumber(
        fromOldNumber: String,
        toNewNumber: String,
        handler: EngageNumberChangeHandler
    ) = ComponentRegistry.engageCore!!.changeNumber(fromOldNumber, toNewNumber, handler)

    @Keep
    companion object {

        // Null data returns false without touching the component provider.
        @JvmStatic
        fun isEngageMessage(messageData: Map<String, String>?) =
            if (messageData != null)
                ComponentRegistry.componentProvider().isEngageMessage(messageData)
            else false

        // The only instance; the constructor is private, so callers get it from getInstance.
        private val engageAppInst = EngageApp()

        const val UNKNOWN_NUMBER = "UNKNOWN_REGISTERED_NUMBER"

        // Listeners live in the registry rather than on the instance, so they can be set before
        // initialization. Passing null clears the listener.
        @JvmStatic
        fun setContentDisplayedListener(listener: OnEngageContentDisplayedListener?){
            (ComponentRegistry.contentListeners ).displayedListener = listener
        }

        @JvmStatic
        fun setContentPushedListener(listener: OnEngageContentPushedListener?){
            (ComponentRegistry.contentListeners).pushedListener = listener
        }

        @JvmStatic
        fun getInstance(): EngageApp {
            // Throws EngageInitException until EngageInitProvider has created engageCore.
            if(!isInitialized())
                throw EngageInitException("Engage is not initialized.")
            return engageAppInst
        }

        // Initialized means engageCore has been set, which happens only in
        // EngageInitProvider.onCreate once local configuration loads.
        @JvmStatic
        fun isInitialized() = ComponentRegistry.engageCore != null

        /**
         * This method tells whether the caller with [number] is registered to Caller ID engine.
         */
        @JvmStatic
        fun isPhoneNumberRegistered(context: Context, number: String): Boolean {
            // The static queries go through componentProvider(), not engageCore, so they do not
            // require initialization.
            return ComponentRegistry.componentProvider().isPhoneNumberRegistered(context, number)
        }

        /**
         * Returns the version of the SDK
         */
        @JvmStatic
        fun getSdkVersion(): String {
            return ComponentRegistry.componentProvider().getSdkVersion()
        }

        /**
         * This method tells whether the SDK is enabled or not
         */
        @JvmStatic
        fun isEnabled(context: Context): Boolean = ComponentRegistry.componentProvider().isEnabled(context)

        @JvmStatic
        fun getRegisteredPhoneNumbers(context: Context): List<String> {
            return ComponentRegistry.componentProvider().getRegisteredPhoneNumbers(context)
        }
    }
}
