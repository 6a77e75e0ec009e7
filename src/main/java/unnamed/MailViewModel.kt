package unnamed

import androidx.lifecycle.ViewModel

/** The mail screens' view model; the launcher only creates it, and its members come with those screens. */
class MailViewModel : ViewModel()
