/*
 * Builds the app's object graph. Each provider field wraps a lazy singleton, and a provider's
 * factory asks other providers for its dependencies, so nothing is made until first requested and
 * each object is made once. Workers reach objects through the entry-point methods below, and the
 * retained-component builder starts the chain that leads to ActivityComponentImpl.
 */
package unnamed

import android.app.Activity
import android.app.Application
import androidx.room.Room
import com.obralix.email.data.contribution.ConfigContributionWorker
import com.obralix.email.data.draft.DraftCleanupWorker
import com.obralix.email.data.draft.DraftSaveWorker
import com.obralix.email.data.logintrace.LoginTraceWorker
import com.obralix.email.data.provider.ProviderCatalogSyncWorker
import com.obralix.email.data.snooze.SnoozeReleaseWorker
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/**
 * The app's singleton component, written by hand in the shape Hilt generates: the Application hands
 * it out, entry points are cast to it, and each `*Provider` gives the one shared instance.
 */
class AppComponent(val application: Application) : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    LoginTraceWorker.LoginTraceEntryPoint, ConfigContributionWorker.ConfigWorkerEntryPoint,
    ProviderCatalogSyncWorker.ProviderCatalogSyncEntryPoint, SnoozeReleaseWorker.SnoozeReleaseEntryPoint,
    DraftSaveWorker.WorkerEntryPoint, DraftCleanupWorker.DraftWorkerEntryPoint {

    /**
     * A provider can name providers declared later, since its factory only runs on the first get;
     * draftQueueProvider uses the draft repositories declared further down.
     */
    val remoteConfigRepositoryProvider = singleton { RemoteConfigRepository() }
    val appOpenAdManagerProvider = singleton { AppOpenAdManager() }
    val opaManagerProvider = singleton { OpaManager() }
    val themeLoaderProvider = singleton { ThemeLoader() }
    val themeModeMirrorProvider = singleton { ThemeModeMirror(application) }
    /**
     * DraftQueue takes the same repository instances that the draftRepository and
     * localDraftRepository entry points return.
     */
    val draftQueueProvider = singleton { DraftQueue(application, draftRepositoryProvider.get(), localDraftRepositoryProvider.get()) }
    val pendingMailDetailHolderProvider = singleton { PendingMailDetailHolder() }
    val pendingMailToHolderProvider = singleton { PendingMailToHolder() }
    /**
     * One Room database file, upload_queue.db, backs both the login-trace repository and the
     * config contribution dao.
     */
    val uploadQueueDatabaseProvider = singleton { Room.databaseBuilder(application, "upload_queue.db") { UploadQueueDatabase() }.build() }
    /**
     * FeatureConfig takes the shared remote config repository, the same one that MainActivity
     * gets.
     */
    val featureConfigProvider = singleton { FeatureConfig(remoteConfigRepositoryProvider.get()) }
    val loginTraceRepositoryProvider = singleton { LoginTraceRepository(uploadQueueDatabaseProvider.get()) }
    val loginTraceApiProvider = singleton { LoginTraceApi(application) }
    val providerCatalogRepositoryProvider = singleton { ProviderCatalogRepository(application) }
    val snoozeSchedulerProvider = singleton { SnoozeScheduler(application) }
    val settingsStoreProvider = singleton { SettingsStore(application) }
    /**
     * These two are private, so workers reach the dao and the uploader only through repository()
     * and uploader().
     */
    private val configContributionDaoProvider = singleton { ConfigContributionDao(uploadQueueDatabaseProvider.get()) }
    private val configUploaderProvider = singleton { ConfigUploader(application) }
    val draftRepositoryProvider = singleton { DraftRepository(application) }
    val localDraftRepositoryProvider = singleton { LocalDraftRepository(application) }
    val mailRepositoryProvider = singleton { MailRepository(application) }
    val attachmentManagerProvider = singleton { AttachmentManager(application) }
    val draftServiceProvider = singleton { DraftService(mailRepositoryProvider.get()) }

    /**
     * The entry-point methods return the shared instances, so a worker and an activity work on the
     * same object.
     */
    override fun repository() = configContributionDaoProvider.get()

    override fun uploader() = configUploaderProvider.get()

    override fun draftRepository() = draftRepositoryProvider.get()

    override fun mailRepository() = mailRepositoryProvider.get()

    override fun localDraftRepository() = localDraftRepositoryProvider.get()

    override fun attachmentManager() = attachmentManagerProvider.get()

    override fun draftService() = draftServiceProvider.get()

    /**
     * The SavedStateHandleHolder is ignored, and each build makes a new retained component with
     * its own lifecycle.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
        override fun build() = ActivityRetainedComponentImpl(this@AppComponent)
    }
}

/** An activity's component that outlives its configuration changes (kept in a retained view model). */
class ActivityRetainedComponentImpl(val singletonComponent: AppComponent) : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    /**
     * One lifecycle per retained component, handed to Hilt's retained-lifecycle entry point.
     */
    private val lifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle() = lifecycle

    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        private var activity: Activity? = null
        // The activity must be set before build, or requireNotNull throws
        // IllegalArgumentException; each activityComponentBuilder call starts a fresh builder.
        override fun activity(activity: Activity) = apply { this.activity = activity }
        override fun build() =
            ActivityComponentImpl(singletonComponent, this@ActivityRetainedComponentImpl, requireNotNull(activity))
    }
}

/** A provider that creates its instance on first use and then always gives that one. */
private fun <T> singleton(create: () -> T): Provider<T> {
    // Kotlin's lazy is synchronized by default, so threads that race on the first get still run
    // create only once. Its result, null included, is then cached.
    val instance by lazy(create)
    // The Provider reads the delegated local on each get, and that read is what triggers the lazy
    // creation.
    return Provider { instance }
}
