/*
 * Links one activity to the app's singleton component and its retained component. It fills
 * MainActivity's fields from the singleton providers and gives Hilt's view-model factory the view
 * models it may build.
 */
package unnamed

import android.app.Activity
import com.obralix.email.MainActivity
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.internal.GeneratedComponent

/** An activity's component, written by hand as Hilt would generate it: it injects the activity's fields. */
class ActivityComponentImpl(
    val singletonComponent: AppComponent,
    val retainedComponent: ActivityRetainedComponentImpl,
    val activity: Activity
) : ActivityComponent, GeneratedComponent, DefaultViewModelFactories.ActivityEntryPoint {

    /** The view models that Hilt's factory creates through [ViewModelComponentBuilder]. */
    fun viewModelKeys(): Map<Class<*>, Boolean> = mapOf(MainViewModel::class.java to true, MailViewModel::class.java to true)

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            viewModelKeys(), ViewModelComponentBuilder(singletonComponent, retainedComponent)
        )

    fun injectMainActivity(activity: MainActivity) {
        // Every field comes from a singleton provider, so each MainActivity instance gets the same
        // shared objects. The first call creates them, and creating draftQueue also creates the
        // two draft repositories it takes.
        activity.remoteConfig = singletonComponent.remoteConfigRepositoryProvider.get()
        activity.appOpenAdManager = singletonComponent.appOpenAdManagerProvider.get()
        activity.opaManager = singletonComponent.opaManagerProvider.get()
        activity.themeLoader = singletonComponent.themeLoaderProvider.get()
        activity.themeModeMirror = singletonComponent.themeModeMirrorProvider.get()
        activity.draftQueue = singletonComponent.draftQueueProvider.get()
        activity.pendingMailDetailHolder = singletonComponent.pendingMailDetailHolderProvider.get()
        activity.pendingMailToHolder = singletonComponent.pendingMailToHolderProvider.get()
    }
}
