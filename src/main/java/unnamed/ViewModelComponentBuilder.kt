/*
 * Wires Hilt's view-model lookup by hand: the builder takes the saved-state handle and the
 * lifecycle that Hilt passes in and returns itself, and build gives a new component whose map
 * supplies each view model by its class.
 */
package unnamed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/** Builds the component that Hilt's view-model factory creates each view model from. */
class ViewModelComponentBuilder(
    val singletonComponent: AppComponent,
    val retainedComponent: ActivityRetainedComponentImpl
) : dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    override fun savedStateHandle(handle: SavedStateHandle) = this
    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this
    override fun build(): ViewModelComponent = ViewModelComponentImpl()
}

/** Gives Hilt's factory a provider for each view model that [ActivityComponentImpl.viewModelKeys] names. */
class ViewModelComponentImpl : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Each Provider makes a fresh view model with no arguments on every get; the assisted map is
     * empty, so no view model here takes assisted injection.
     */
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> =
        mapOf(MainViewModel::class.java to Provider { MainViewModel() }, MailViewModel::class.java to Provider { MailViewModel() })

    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}
