// Stand-in for Firebase Remote Config, which cannot run here: nothing is fetched, so every value
// read is the default its caller gives.
package unnamed

import android.content.Context

class RemoteConfigRepository {
    fun getString(key: String, default: String) = default

    fun getLong(default: Long, key: String) = default
}

object ConfigReader {
    fun getLong(context: Context, key: String, default: Long) = default
}
