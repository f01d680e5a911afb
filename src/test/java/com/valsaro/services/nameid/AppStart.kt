package com.valsaro.services.nameid

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.stubs.ContactsProviderStandIn
import com.valsaro.stubs.DevicesServiceStub
import com.valsaro.stubs.EngageServerStub
import com.valsaro.stubs.NeotronServer
import com.zaltevo.engage.core.startEngage
import com.zaltevo.engage.core.stopEngage
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's start on its host here, Robolectric: `mvn -B -q test -Dtest=AppStart`. It runs
 * the stand-ins of stubs/ and points the app at them, puts a SIM in the phone, launches the
 * manifest's launcher activity and prints what each screen of the start flow shows. It goes on as
 * a user would, pressing a screen's last button (accept, not now, continue, a dialog's yes) and
 * granting what the app asks for, as far as the flow goes.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    @After
    fun stop() = host.stop()

    @Test
    fun start() {
        var activity = host.launch(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
        val seen = HashSet<List<String>>()
        while (true) {
            val texts = host.visibleTexts(activity)
            val pages = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().map { it.javaClass.simpleName }
            println("== ${activity.javaClass.simpleName} $pages")
            texts.forEach { println("   $it") }
            // The flow ends on the main screen's first tab, or where a screen comes back unchanged.
            if (activity is MainActivity && host.windows(activity).size == 1 || !seen.add(listOf(activity.javaClass.name) + pages + texts)) break
            var next = host.next(activity)
            if (next == null) {
                val button = host.buttons(activity).lastOrNull() ?: break
                println("   [press \"${button.text}\"]")
                button.performClick()
                host.idle()
                host.grantAskedPermissions(activity)
                next = host.next(activity)
            }
            if (next != null) { println("NEXT " + next); activity = host.launch(next) }
        }
        println("== end of the start flow")
    }
}

/** The stand-ins the app runs against here, the phone's SIM, and a user's view of the screens. */
class StartHost {
    val app = RuntimeEnvironment.getApplication()
    val neotron = NeotronServer()
    val devices = DevicesServiceStub()
    val engage = EngageServerStub()
    /** Firebase's part: each push that the Engage stand-in sends goes to the app's push receiver. */
    private val pushTransport = Executors.newSingleThreadScheduledExecutor()

    fun start() {
        clearStores()
        neotron.start()
        // The services as MainApplication set them up (their interceptors kept), at the stand-in's URLs.
        FoRemoteNeotron.updateUrls(UrlConfig(neotron.url, neotron.url, neotron.url + "metro/", neotron.url, neotron.url))
        app.getSharedPreferences("com.valsaro.security.prefs", Context.MODE_PRIVATE).edit().putString("BASE_URL", devices.url).commit()
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        // Engage (verified business calls) is configured by the manifest's meta-data, here for its stand-in.
        engage.start()
        startEngage(app, mapOf("appId" to "nameid", "endpoint" to engage.url))
        var sent = 0
        pushTransport.scheduleWithFixedDelay({
            while (sent < engage.pushes.size) {
                val data = engage.pushes[sent++].second
                Handler(Looper.getMainLooper()).post { deliverPush(data) }
            }
        }, 0, 20, TimeUnit.MILLISECONDS)
        // The SIM: the app holds carrier privileges on it, so the number is read through it.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setHasCarrierPrivileges(true)
            setSubscriberId("310260123456789")
            setImei(0, "490154203237518")
            setSimState(TelephonyManager.SIM_STATE_READY)
            setSimOperator("310260")
            setIccAuthentication(Base64.getEncoder().encodeToString(byteArrayOf(0xDB.toByte(), 8) + ByteArray(8) { it.toByte() } +
                byteArrayOf(16) + ByteArray(16) { (it + 20).toByte() } + byteArrayOf(16) + ByteArray(16) { (it + 40).toByte() }))
        }
    }

    fun stop() {
        pushTransport.shutdownNow()
        neotron.stop()
        devices.close()
        stopEngage(app)
        engage.stop()
        // Requests still under way (a resumed screen's SIM check) end now; their answers reach the
        // main thread here, not in the next test, whose fresh settings they would misread.
        repeat(25) { idle(); Thread.sleep(20) }
    }

    /** Starts the service that the manifest registers for Firebase's push messages with the message's [data]. */
    @Suppress("UNCHECKED_CAST")
    private fun deliverPush(data: Map<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val receiver = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        Robolectric.buildService(Class.forName(receiver) as Class<Service>, intent).create().startCommand(0, 1).destroy()
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { idle() }

    /** The screen [activity] hands on to, waiting for its background work to answer. */
    fun next(activity: Activity): Intent? {
        val deadline = System.currentTimeMillis() + 3000
        while (true) {
            idle()
            // A request for permissions is the system's dialog, which grantAskedPermissions answers.
            shadowOf(activity).nextStartedActivity?.let { if (it.action != "android.content.pm.action.REQUEST_PERMISSIONS") return it }
            if (System.currentTimeMillis() > deadline) return null
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The user grants the permissions that [activity] asked the system for. */
    fun grantAskedPermissions(activity: Activity) {
        val asked = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    /** The windows on screen, the activity's and its dialogs', the top one last. */
    fun windows(activity: Activity): List<View> = listOf(activity.window.decorView) +
        ((activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()).flatMap(::dialogs)

    private fun dialogs(fragment: Fragment): List<View> =
        listOfNotNull((fragment as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) +
            fragment.childFragmentManager.fragments.flatMap(::dialogs)

    fun visibleTexts(activity: Activity): List<String> =
        windows(activity).flatMap { views(it) }.filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /** The buttons of the top window. */
    fun buttons(activity: Activity): List<Button> = views(windows(activity).last()).filterIsInstance<Button>()

    private fun views(view: View): List<View> = if (!view.isShown) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}

/** What the identification of the number leaves behind, for tests that begin behind it. */
fun identified() {
    PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "15550001111")
    PreferenceUtils.putString("PREF_SIT", "sit-token")
}

/** The whole start flow done: terms accepted, identified (unless a test did), onboarded, phone access granted. */
fun startFlowDone() {
    if (PreferenceUtils.getString("PREF_SIT").isEmpty()) identified()
    PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
    PreferenceUtils.putBoolean("pref_shown_onboarding_features", true)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
}
