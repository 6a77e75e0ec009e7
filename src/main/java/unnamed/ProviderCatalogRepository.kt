/*
 * Downloads the catalogue text as is and overwrites the file in app-private storage; if the fetch
 * throws, the write is never reached and the old file stays.
 */
package unnamed

import android.content.Context
import java.io.File

/** The catalogue of mail providers' server settings, fetched from the server into `provider_catalog.json`. */
class ProviderCatalogRepository(private val context: Context) {
    fun sync() {
        val catalog = httpGet(endpointUrl(context, "https://logs.example/api/v1/providerCatalog"))
        File(context.filesDir, "provider_catalog.json").writeText(catalog)
    }
}
