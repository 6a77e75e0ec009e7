/*
 * Hosts the mail client's single Compose screen and sets up, around it, dependency injection,
 * in-app update checks, app-open and banner ads, user consent and the opaManager startup flow. On
 * a fresh start and on every onNewIntent, the intent passes through four handlers in a fixed
 * order: open-source analytics, notification taps, mailto links and share actions. Each handler
 * removes the data it used and publishes its result to an injected holder or to a launched task
 * that the UI reads. onDestroy undoes what onCreate registered, and then reaches super.onDestroy
 * through onDestroyWithHolder.
 */
package com.obralix.email

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.ActionMode
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.obralix.firebase_events.models.OpenAppFromEv
import com.obralix.mail.email.emailclient.R
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.AccountTarget
import unnamed.ActivityComponentImpl
import unnamed.AdCallbacks
import unnamed.AdClock
import unnamed.AdHolders
import unnamed.AdLog
import unnamed.AdPredicates
import unnamed.AdState
import unnamed.AdsManager
import unnamed.AnalyticsTracker
import unnamed.AppOpenAdManager
import unnamed.AppUtils
import unnamed.ConfigReader
import unnamed.ConsentController
import unnamed.ConsentFlowListener
import unnamed.ConsentFormCallback
import unnamed.ConsentHooks
import unnamed.DeferredAction
import unnamed.DraftQueue
import unnamed.DraftQueueTask
import unnamed.EventLogger
import unnamed.InitGuard
import unnamed.MailComposeRequest
import unnamed.MailDetailTarget
import unnamed.MailViewModel
import unnamed.MailtoParser
import unnamed.MainActions
import unnamed.MainContent
import unnamed.MainViewModel
import unnamed.NotificationSession
import unnamed.OpaFinishReason
import unnamed.OpaFlowTask
import unnamed.OpaManager
import unnamed.OpaStep
import unnamed.PendingMailDetailHolder
import unnamed.PendingMailToHolder
import unnamed.RemoteConfigRepository
import unnamed.ServiceLocator
import unnamed.ShareDraftTask
import unnamed.TextLimits
import unnamed.ThemeLoader
import unnamed.ThemeMode
import unnamed.ThemeModeMirror
import unnamed.ThemeUtils
import unnamed.UpdateInfoHandler
import unnamed.UpdateStateListener
import unnamed.ViewModelComponentBuilder

class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    companion object {
        const val INITIAL_FLAGS = 0

        /**
         * Logs where the app was opened from, together with the current hour of day (0–23). A
         * non-blank open_from extra wins and is removed from the intent. Without it, a mailto VIEW
         * or SENDTO intent becomes "deeplink", ACTION_MAIN becomes "app_icon", and anything else
         * logs nothing. Because the extra is removed, a second pass over the same intent falls
         * back to the derived source.
         */
        @JvmStatic
        fun trackOpenAppSource(intent: Intent?) {
            if (intent == null) return
            // The scheme comparison is case-sensitive, and any action other than VIEW or SENDTO
            // never counts as mailto.
            val isMailto = if (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_SENDTO) {
                intent.data?.scheme == "mailto"
            } else {
                false
            }
            var source = intent.getStringExtra("open_from")
            intent.removeExtra("open_from")
            val action = intent.action
            // A blank value such as " " is treated as missing, so an intent started from the
            // launcher with an empty open_from still logs "app_icon".
            if (source.isNullOrBlank()) {
                source = if (isMailto) {
                    "deeplink"
                } else if (action == Intent.ACTION_MAIN) {
                    "app_icon"
                } else {
                    null
                }
            }
            // Nothing is logged when analytics is disabled or no source could be derived;
            // openAppFromEvEnable is passed as this event's own enable flag.
            if (AnalyticsTracker.enabled && !source.isNullOrEmpty()) {
                if (source.isNotEmpty()) {
                    EventLogger.log(
                        "open_app_from_ev",
                        OpenAppFromEv(source, Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).toBundle(),
                        EventLogger.configs.openAppFromEvEnable
                    )
                }
            }
        }
    }

    /**
     * unregisterUpdateListener unregisters installStateListener only while this is true, and
     * always resets it to false afterwards.
     */
    var receiverRegistered: Boolean = false

    var launchCount: Int = 0

    @Volatile
    var activityComponentManager: ActivityComponentManager? = null
    /**
     * Taken from the component manager in setUpSavedStateHandle and cleared in
     * onDestroyWithHolder.
     */
    var savedStateHolder: SavedStateHandleHolder? = null

    @Inject
    lateinit var remoteConfig: RemoteConfigRepository

    @Inject
    lateinit var appOpenAdManager: AppOpenAdManager

    @Inject
    lateinit var opaManager: OpaManager

    @Inject
    lateinit var themeLoader: ThemeLoader

    @Inject
    lateinit var themeModeMirror: ThemeModeMirror

    @Inject
    lateinit var draftQueue: DraftQueue

    @Inject
    lateinit var pendingMailDetailHolder: PendingMailDetailHolder

    @Inject
    lateinit var pendingMailToHolder: PendingMailToHolder

    /**
     * Bound to the creating thread's looper, falling back to the main looper; onDestroyActivity
     * drops all of its pending callbacks.
     */
    val mainHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Registered while the activity is being constructed, because result launchers must be
     * registered before the activity reaches STARTED; the result itself is ignored.
     */
    val updateLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {}

    /**
     * Uses the same instance for registering and unregistering, so unregistering finds the
     * listener that was added.
     */
    val installStateListener = UpdateStateListener(this)
    /**
     * Guards only the creation of activityComponentManager.
     */
    val lock = Any()

    var sessionStarted: Boolean = false

    init {
        // ComponentActivity dispatches this listener inside super.onCreate, so the @Inject fields
        // are set before the rest of onCreate reads them.
        addOnContextAvailableListener { (generatedComponent() as ActivityComponentImpl).injectMainActivity(this) }
    }

    /**
     * Resolved lazily through the defaultViewModelProviderFactory override below, so injected view
     * models are built by HiltViewModelFactory and scoped to this activity's store.
     */
    val mainViewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    val mailViewModel: MailViewModel by ViewModelLazy(
        MailViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    /**
     * Holds the action mode that was started most recently, so that a later finish of some other
     * mode does not clear it.
     */
    var actionMode: ActionMode? = null
    var pendingRestart: Boolean = false

    /**
     * True between onResume and onPause; it is exposed as a flow so that observers can react to
     * foreground changes.
     */
    val resumedState = MutableStateFlow(false)

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /**
     * Copies the app_update_priority config value (default empty) into AppUtils, then asks the
     * update manager for update info. On success, UpdateInfoHandler runs on the main thread with
     * this activity and that manager; a failure is only logged. onCreate calls this only on a
     * fresh start.
     */
    fun checkForAppUpdate() {
        AppUtils.updatePriority = remoteConfig.getString("app_update_priority", "")
        val updateManager = ServiceLocator.appUpdateManager(this)
        val task = updateManager.appUpdateInfo
        val handler = UpdateInfoHandler(this, updateManager)
        val listener = OnSuccessListener(handler)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener)
        task.addOnFailureListener { Log.w("MainActivity", "update check failed", it) }
    }

    /**
     * Double-checked locking: the unlocked read avoids taking the lock once the manager exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    override fun componentManager(): ActivityComponentManager {
        if (activityComponentManager == null) {
            synchronized(lock) {
                if (activityComponentManager == null) {
                    activityComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return activityComponentManager!!
    }

    /**
     * Wraps the platform default factory in HiltViewModelFactory. View models whose keys are
     * listed in viewModelKeys are built through a view-model component made from the singleton and
     * retained components; all others go to the default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            val defaultFactory = super.defaultViewModelProviderFactory
            val component = EntryPoints.get(this, DefaultViewModelFactories.ActivityEntryPoint::class.java) as ActivityComponentImpl
            val keys = component.viewModelKeys()
            val builder = ViewModelComponentBuilder(component.singletonComponent, component.retainedComponent)
            return HiltViewModelFactory(keys, Objects.requireNonNull(defaultFactory), builder)
        }

    /**
     * A tap counts only when from_notification is true and notif_t equals the current session
     * token, so an intent that carries a token from an earlier session is ignored.
     */
    fun handleNotificationIntent(intent: Intent?) {
        if (intent == null) return
        val session = NotificationSession.current
        val fromNotification = intent.getBooleanExtra("from_notification", false) &&
            intent.getStringExtra("notif_t") == session.token(this)
        val target: Any? = if (fromNotification) {
            val accountId = intent.getStringExtra("mail_account_id")
            // With an account id, a folder plus a positive message id gives a MailDetailTarget;
            // otherwise the result is an AccountTarget. For example, a missing mail_message_id
            // reads as -1 and opens only the account.
            if (accountId != null) {
                val folder = intent.getStringExtra("mail_folder")
                val messageId = intent.getLongExtra("mail_message_id", -1L)
                if (folder != null && messageId > 0L) {
                    MailDetailTarget(accountId, folder, messageId)
                } else {
                    AccountTarget(accountId)
                }
            } else {
                null
            }
        } else {
            null
        }
        // The extras are removed whether or not the check passed, so a later pass over the same
        // intent finds nothing to act on.
        intent.removeExtra("from_notification")
        intent.removeExtra("mail_account_id")
        intent.removeExtra("mail_folder")
        intent.removeExtra("mail_message_id")
        intent.removeExtra("notif_t")
        if (fromNotification) {
            // Keep the app-open ad away while the user is opening a notification
            val manager = appOpenAdManager
            // Suppresses the app-open ad for 3000 ms from now.
            manager.suppressUntil = AdClock.now().toLong() + 3000L
            // An ad already on screen is disarmed and the manager state is reset. If no ad is
            // showing but the manager is not IDLE, only the pending show is cancelled.
            val loader = manager.loader
            if (loader.isShowing()) {
                val ad = loader.currentAd()
                if (ad != null) {
                    ad.shouldShow = false
                    ad.showRequested = false
                }
                manager.cancelPending()
                manager.resetState()
            } else if (manager.state != AdState.IDLE) {
                manager.cancelPending()
            }
            // A tap with a matching token but no account id still suppresses the ad, but publishes
            // no target.
            if (target != null) {
                pendingMailDetailHolder.state.value = target
            }
        }
    }

    fun handleMailtoIntent(intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        if (action == null || !(action == Intent.ACTION_VIEW || action == Intent.ACTION_SENDTO)) return
        val uriString = intent.dataString
        var subjectExtra = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        var textExtra = intent.getStringExtra(Intent.EXTRA_TEXT)
        val trimmed = uriString?.trim() ?: ""
        val payload: MailComposeRequest?
        if (!trimmed.startsWith("mailto:", ignoreCase = true)) {
            payload = null
        } else {
            // 7 is the length of "mailto:". startsWith ignores case, so "MAILTO:" is accepted as
            // well.
            val rest = trimmed.substring(7)
            val queryStart = rest.indexOf('?')
            val toPart = if (queryStart >= 0) rest.substring(0, queryStart) else rest
            val queryPart = if (queryStart >= 0) rest.substring(queryStart + 1) else ""
            val toList = ArrayList<String>(MailtoParser.splitAddresses(MailtoParser.decode(toPart)))
            val ccList = ArrayList<String>()
            val bccList = ArrayList<String>()
            var subject: String? = null
            var body: String? = null
            for (segment in queryPart.split('&')) {
                if (segment.isBlank()) continue
                val eq = segment.indexOf('=')
                // A segment without '=' becomes a key with an empty value, so "subject" alone sets
                // an empty subject that is later dropped as empty.
                val key = if (eq >= 0) segment.substring(0, eq) else segment
                val value = if (eq >= 0) segment.substring(eq + 1) else ""
                val decoded = MailtoParser.decode(value)
                when (key.trim().lowercase(Locale.ROOT)) {
                    "to" -> toList.addAll(MailtoParser.splitAddresses(decoded))
                    "cc" -> ccList.addAll(MailtoParser.splitAddresses(decoded))
                    "bcc" -> bccList.addAll(MailtoParser.splitAddresses(decoded))
                    "subject" -> subject = decoded
                    "body" -> body = decoded
                }
            }
            // toMutableSet yields a LinkedHashSet, so duplicates are dropped in first-seen order;
            // each list is then cut to 50 addresses.
            val to = toList.toMutableSet().toList().take(50)
            val cc = ccList.toMutableSet().toList().take(50)
            val bcc = bccList.toMutableSet().toList().take(50)
            // A subject or body in the URI replaces EXTRA_SUBJECT or EXTRA_TEXT; the extras are
            // used only when the URI lacks that key.
            if (subject != null) {
                subjectExtra = subject
            }
            // The subject is cut to 500 characters and the body to 20000; a value that ends up
            // empty becomes null.
            val subjectValue = subjectExtra?.let { TextLimits.truncate(500, it) }?.takeIf { it.isNotEmpty() }
            if (body != null) {
                textExtra = body
            }
            val bodyValue = textExtra?.let { TextLimits.truncate(20000, it) }?.takeIf { it.isNotEmpty() }
            payload = MailComposeRequest(to, cc, bcc, subjectValue, bodyValue, emptyList())
        }
        // A request is published for any mailto URI, even one with no recipients. Clearing data
        // and extras keeps the same intent from being parsed again.
        if (payload != null) {
            intent.data = null
            intent.removeExtra(Intent.EXTRA_SUBJECT)
            intent.removeExtra(Intent.EXTRA_TEXT)
            pendingMailToHolder.state.value = payload
        }
    }

    /**
     * Collects the shared URIs from EXTRA_STREAM (one for SEND, a list for SEND_MULTIPLE) and from
     * every clipData item. On API 34 and later the typed IntentCompat getters are used; older
     * releases use the untyped getters with a cast.
     */
    fun handleShareIntent(intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        if (action == null || !(action == Intent.ACTION_SEND || action == Intent.ACTION_SEND_MULTIPLE)) return
        val uris = buildList<Uri> {
            if (action == Intent.ACTION_SEND) {
                val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                }
                if (uri != null) {
                    add(uri)
                }
            } else {
                val list: ArrayList<Uri>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                }
                if (list != null) {
                    addAll(list)
                }
            }
            val clipData = intent.clipData
            if (clipData != null) {
                val itemCount = clipData.itemCount
                for (i in 0 until itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    if (uri != null) {
                        add(uri)
                    }
                }
            }
        }
        // Only content URIs from other apps are attached; our own file provider is skipped
        val attachments = uris.filter { uri ->
            val ownAuthority = packageName + ".fileprovider"
            val uriText = uri.toString().trim()
            if (!uriText.startsWith("content://", ignoreCase = true)) {
                false
            } else {
                val host = uriText.substring(10).substringBefore('/').substringBefore('?')
                !host.substringAfterLast('@', host).equals(ownAuthority, ignoreCase = true)
            }
        }.distinctBy { it.toString() }
        val subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT)
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
        // Missing recipient arrays become empty lists.
        val to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList() ?: emptyList()
        val cc = intent.getStringArrayExtra(Intent.EXTRA_CC)?.toList() ?: emptyList()
        val bcc = intent.getStringArrayExtra(Intent.EXTRA_BCC)?.toList() ?: emptyList()
        // The subject, text and addresses have already been read. Clearing the action means a
        // second pass no longer matches SEND or SEND_MULTIPLE.
        intent.action = null
        intent.clipData = null
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.removeExtra(Intent.EXTRA_SUBJECT)
        intent.removeExtra(Intent.EXTRA_TEXT)
        // Runs in lifecycleScope, so the draft task is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            ShareDraftTask(attachments, subject, text, to, cc, bcc, this@MainActivity).run()
        }
    }

    /**
     * The bars are hidden, and a swipe shows them only for a moment. onWindowFocusChanged calls
     * this again each time focus returns, so the bars hide again after anything that brought them
     * back.
     */
    fun hideSystemBars() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Must run first in onCreate: super.onCreate triggers injection, and only after it does the
     * component manager supply the saved-state holder.
     */
    fun setUpSavedStateHandle(bundle: Bundle?) {
        super.onCreate(bundle)
        val manager = componentManager()
        val holder = manager.savedStateHandleHolder
        savedStateHolder = holder
        // Extras are set once per retained holder.
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        if (actionMode == mode) {
            actionMode = null
        }
    }

    /**
     * While mainViewModel.overlayState is true, any action mode is finished as soon as it starts.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        actionMode = mode
        if (mainViewModel.overlayState.value && mode != null) {
            mode.finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        setUpSavedStateHandle(bundle)
        // Reads the theme mode straight from the mirror's preferences before Compose starts, so
        // the window background already matches. A failing read gives null, which is passed on to
        // ThemeMode.fromKey.
        val storedMode = runCatching {
            themeModeMirror.context.getSharedPreferences("theme_mirror", Context.MODE_PRIVATE).getString("theme_mode", null)
        }.getOrNull()
        val themeMode = ThemeMode.fromKey(storedMode)
        // ThemeUtils.isDarkTheme decides from the stored mode together with the system night-mode
        // bit taken from uiMode.
        val color = getColor(
            if (ThemeUtils.isDarkTheme(themeMode, (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
                R.color.window_background_dark
            else
                R.color.window_background
        )
        window.setBackgroundDrawable(ColorDrawable(color))

        // The status bar is always treated as dark; the navigation bar follows the night mode.
        val statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        enableEdgeToEdge(statusBarStyle)

        // The update check runs only on a fresh start, not when the activity is recreated, for
        // example after rotation.
        if (bundle == null) {
            lifecycleScope.launch { checkForAppUpdate() }
        }
        hideSystemBars()
        // These hooks are reassigned on every create, so a recreated activity replaces the ones
        // set by the instance before it.
        appOpenAdManager.beforeShowCallback = AdCallbacks(23)
        AdsManager.skipNextResumeAction = appOpenAdManager::skipNextResume
        appOpenAdManager.showCondition = AdPredicates(4)
        appOpenAdManager.afterShowCallback = AdCallbacks(24)

        val opa = opaManager
        // The flow is started on a fresh launch, or after recreation if it never started. If it is
        // already active, only the host reference moves to this instance.
        if (bundle == null || !opa.started) {
            opa.hostAttached = true
            if (opa.isActive()) {
                // A WeakReference lets the manager point at the current host without keeping a
                // destroyed activity alive.
                opa.hostRef = WeakReference(this)
            } else {
                opa.hostRef = WeakReference(this)
                opa.started = true
                // Every timer and flag restarts from one clock reading, so elapsed time is
                // measured from this start.
                val now = opa.clock().toLong()
                opa.startTime = now
                opa.lastCheckTime = now
                opa.elapsed = 0L
                opa.pausedDuration = 0L
                opa.consentChecked = false
                opa.adRequested = false
                opa.adLoaded = false
                opa.adShown = false
                opa.adFailed = false
                opa.timedOut = false
                opa.lastError = null
                opa.skipped = false
                opa.finished = false
                opa.step = OpaStep.WAITING_CONSENT
                opa.runningState.value = true
                val listener = opa.runningListener
                if (listener != null) {
                    listener.invoke(true)
                }
                val job = opa.job
                if (job != null) {
                    job.cancel(null)
                }
                // Any earlier job is cancelled first, so only one OpaFlowTask runs in the
                // manager's scope.
                opa.job = opa.scope.launch { OpaFlowTask(opa).run() }
            }
        } else if (opa.isActive()) {
            opa.hostRef = WeakReference(this)
        }

        val consentCallback = MainActions(this, 15)
        // The banner holder is tagged with this instance's hashCode. onDestroy destroys banners
        // only while the tag still matches, so an old instance destroyed after a new one took over
        // leaves the new banners alone.
        AdHolders.banners().session = hashCode()
        AdHolders.banners().bannerListenerProvider = AdsManager::bannerEventListener
        AdsManager.activityRef = WeakReference(this)
        AdsManager.consentRequested = false
        val initGuard = InitGuard(0)
        // deferredInit runs at once when ads can already be requested; otherwise it is handed to
        // ConsentFlowListener.
        val deferredInit = DeferredAction(initGuard, consentCallback, 2)
        val adsConfig = ServiceLocator.adsConfig()
        adsConfig.application = application
        // If the config has no values, the frequency cap defaults to 300000 ms (5 minutes) and the
        // wait after a failed load to 5000 ms.
        adsConfig.appOpenIntervalMs = ConfigReader.getLong(application, "freq_cap_app_open_ad_in_ms", 300000L)
        adsConfig.loadRetryDelayMs = ConfigReader.getLong(adsConfig.application, "waiting_time_when_load_failed", 5000L)
        AdLog.verbose = false
        adsConfig.setAdUnits(AdsManager.adUnits())
        val consentFactory = ConsentController.factory
        val consent = consentFactory.get(this)
        ConsentController.globalListener = ConsentHooks(0)
        if (ServiceLocator.adsConfig().isReady()) {
            AdsManager.initialize(application)
        }
        // The numeric consent status is mapped to a name, so 3 is logged as "obtained". It is
        // logged only while consentLogged is false, and the flag is set first.
        if (consent.consentInfo.canRequestAds()) {
            val status = consent.consentInfo.consentStatus()
            val statusName = when (status) {
                1 -> "notRequired"
                2 -> "required"
                3 -> "obtained"
                else -> "unknown"
            }
            if (AnalyticsTracker.enabled && !AnalyticsTracker.consentLogged) {
                AnalyticsTracker.consentLogged = true
                AnalyticsTracker.logConsent("check", statusName)
            }
            deferredInit.invoke()
        } else {
            val listener = ConsentFlowListener(this, application, deferredInit)
            // The listener is kept on AdsManager so that onDestroy can detach it from the consent
            // controller.
            AdsManager.consentListener = listener
            ConsentController.requestConsent(consentFactory.get(this), this, listener)
        }
        // Intents are handled here only on a fresh start, because a recreated activity gets back
        // its already-handled intent; later intents arrive through onNewIntent.
        if (bundle == null) {
            trackOpenAppSource(intent)
            handleNotificationIntent(intent)
            handleMailtoIntent(intent)
            handleShareIntent(intent)
            val queue = draftQueue
            queue.scope.launch { DraftQueueTask(queue).run() }
        }

        setContent { MainContent(this, themeMode) }
    }

    override fun onDestroy() {
        val opa = opaManager
        val host = opa.hostRef
        // A configuration change does not finish the flow. It is finished only when this instance
        // is still its host and is truly going away.
        if (host?.get() === this && !isChangingConfigurations && opa.isActive()) {
            opa.finish(OpaFinishReason.HOST_DESTROYED)
        }
        val listener = AdsManager.consentListener
        if (listener != null) {
            val consent = ConsentController.factory.get(this)
            // Removes the listener and any queued handler messages that use it as their token, so
            // no consent callback reaches a destroyed activity.
            consent.listeners.remove(listener)
            consent.handler.removeCallbacksAndMessages(listener)
        }
        AdsManager.consentListener = null
        val ref = AdsManager.activityRef
        // The static reference is cleared only if it still points to this instance, and not to a
        // newer one.
        if (ref?.get() === this) {
            AdsManager.activityRef = null
        }
        val holder = AdHolders.banners()
        val session = hashCode()
        if (holder.session != session) {
            AdLog.log("RETURN destroyAds when mSession != session")
        } else {
            AdLog.log(" -> Destroy Ad instances")
            val topBanner = holder.topBanner
            if (topBanner != null) {
                topBanner.destroy()
            }
            holder.topBanner = null
            val bottomBanner = holder.bottomBanner
            if (bottomBanner != null) {
                bottomBanner.destroy()
            }
            holder.bottomBanner = null
        }
        // Ends in super.onDestroy, followed by the handler, update-listener and saved-state
        // cleanup.
        onDestroyWithHolder()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent; the handlers then run in the same order
        // as in onCreate.
        setIntent(intent)
        trackOpenAppSource(intent)
        handleNotificationIntent(intent)
        handleMailtoIntent(intent)
        handleShareIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        resumedState.value = false
        AdsManager.setForeground(false)
    }

    override fun onResume() {
        super.onResume()
        resumedState.value = true
        AdsManager.setForeground(true)
        mainViewModel.backgroundState.value = false
        AdsManager.lifecycleHooks.onResume.invoke()
        // The consent form is shown only when it is both available and loaded, and only while the
        // activity is neither finishing nor destroyed.
        if (!isFinishing && !isDestroyed) {
            val consent = ConsentController.factory.get(this)
            if (consent.isFormAvailable() && consent.form != null) {
                AdsManager.showConsentForm(consent, this, ConsentFormCallback(application, 0))
            }
        }
        // The resume hook is skipped while the overlay or an opaManager ad is showing.
        if (!mainViewModel.overlayState.value && !opaManager.adShowingState.value) {
            AppUtils.onActivityResumed(this)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On focus gain the top banner is resumed. On focus loss its view is made INVISIBLE, which
        // keeps its layout space.
        ServiceLocator.adsConfig().hasWindowFocus = hasFocus
        val banners = listOf(AdHolders.banners().topBanner, null)
        if (ServiceLocator.adsConfig().hasWindowFocus) {
            for (banner in banners) {
                if (banner != null) {
                    banner.resume()
                }
            }
        } else {
            for (banner in banners) {
                if (banner != null) {
                    val adView = banner.adView
                    if (adView != null) {
                        adView.visibility = View.INVISIBLE
                    }
                }
            }
        }
        if (hasFocus) {
            hideSystemBars()
        }
    }

    /**
     * super.onDestroy runs first, then every pending handler callback is dropped and the update
     * listener is removed.
     */
    fun onDestroyActivity() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        unregisterUpdateListener()
    }

    fun onDestroyWithHolder() {
        onDestroyActivity()
        val holder = savedStateHolder
        if (holder != null) {
            holder.clear()
        }
    }

    /**
     * Shown only once the lifecycle is at least STARTED. The positive button asks the update
     * manager to complete the downloaded update, and any exception while building or showing the
     * dialog is ignored.
     */
    fun showRestartDialog() {
        if (lifecycle.currentState >= Lifecycle.State.STARTED) {
            try {
                val builder = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                builder.setTitle(R.string.dialog_title_new_version)
                builder.setMessage(R.string.dialog_msg_restart_app_to_install_update)
                builder.setNegativeButton(R.string.dialog_action_later) { dialog, _ -> dialog.dismiss() }
                builder.setPositiveButton(R.string.dialog_action_restart) { _, _ -> ServiceLocator.appUpdateManager(this).completeUpdate() }
                builder.create().show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An exception from the update manager is ignored, so destruction still goes on.
     */
    fun unregisterUpdateListener() {
        try {
            if (receiverRegistered) {
                val updateManager = ServiceLocator.appUpdateManager(this)
                updateManager.unregisterListener(installStateListener)
            }
            receiverRegistered = false
        } catch (e: Exception) {
        }
    }
}
