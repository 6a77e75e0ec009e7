/*
 * Holds two flags as state flows, both false at first, for the launcher and screens to observe and
 * set.
 */
package unnamed

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** What the launcher and its screens share: whether an overlay covers them, and whether the app is in the background. */
class MainViewModel : ViewModel() {
    val overlayState = MutableStateFlow(false)
    val backgroundState = MutableStateFlow(false)
}
