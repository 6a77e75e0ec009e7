/*
 * Runs the app's periodic network workers through WorkManager's test driver against the local
 * ApiServer. WorkTestApplication installs the test WorkManager before the app's own start, so the
 * work enqueued at start goes to it. Each test points the endpoint preference at the server,
 * writes rows straight into the upload queue tables and runs one unique work with `run()`. It then
 * checks what the server received, how many rows remain and `runAttemptCount`, which is non-zero
 * after a run that asked to retry.
 */
package com.obralix.email.data

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.obralix.email2018.BaseApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.ApiServer
import unnamed.AppComponent
import java.io.File
import java.util.zip.GZIPInputStream

/** The app as the system starts it, with WorkManager's test driver in place of the device's scheduler. */
class WorkTestApplication : BaseApplication() {
    override fun onCreate() {
        // This has to come before `super.onCreate()`, which enqueues the periodic work.
        // SynchronousExecutor runs WorkManager's internal tasks on the thread that submits them.
        WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        super.onCreate()
    }
}

/** The three periodic network jobs that the app enqueues at start, run by the test driver against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WorkTestApplication::class)
class NetworkWorkersTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server.
     */
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()
    private val component = app.generatedComponent() as AppComponent
    private val database = component.uploadQueueDatabaseProvider.get().openHelper.writableDatabase
    private val server = ApiServer()

    @Before
    fun pointAtServer() {
        // `commit()` writes at once, so the workers read the server's URL from their first run.
        app.getSharedPreferences("endpoints", Context.MODE_PRIVATE).edit().putString("base_url", server.url).commit()
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun loginTracesGoInBatchesAndRetryWhileRowsRemainOrTheSendFails() {
        // There are 21 rows, one more than a single batch can take.
        repeat(21) { database.execSQL("INSERT INTO login_trace (payload) VALUES (?)", arrayOf("""{"n":$it}""")) }
        // The first run sends 20 rows and asks to retry because one is left.
        assertEquals(1, run("LoginTraceWorker").runAttemptCount)
        val envelope = JSONObject(server.received("/api/v1/uploadLoginTrace").single())
        assertEquals(2, envelope.getInt("v"))
        // The "data" field is Base64 of a gzip stream holding a JSON array of the payloads.
        val traces = JSONArray(GZIPInputStream(Base64.decode(envelope.getString("data"), Base64.DEFAULT).inputStream()).reader().readText())
        // The batch holds payloads 0 to 19, in insertion order.
        assertEquals((0 until 20).toList(), List(traces.length()) { traces.getJSONObject(it).getInt("n") })
        assertEquals(1, queued("login_trace"))

        // The second run sends the last row and succeeds, so the attempt count is back to 0.
        assertEquals(0, run("LoginTraceWorker").runAttemptCount)
        assertEquals(0, queued("login_trace"))

        database.execSQL("INSERT INTO login_trace (payload) VALUES ('{}')")
        // With the server closed, the send fails, so the row stays and the work retries.
        server.close()
        assertEquals(1, run("LoginTraceWorker").runAttemptCount)
        assertEquals(1, queued("login_trace"))
    }

    @Test
    fun contributedConfigsWithABadDomainHostOrPortAreDroppedAndTheRestUploaded() {
        // Only example.com is valid. The others have an underscore in the domain, an empty label
        // in the IMAP host, no SMTP host, or IMAP port 0.
        listOf(
            arrayOf<Any?>("example.com", "imap.example.com", 993, "smtp.example.com", 465),
            arrayOf<Any?>("bad_domain", "imap.example.com", 993, "smtp.example.com", 465),
            arrayOf<Any?>("example.org", "imap..example.org", 993, "smtp.example.org", 465),
            arrayOf<Any?>("example.net", "imap.example.net", 993, null, 465),
            arrayOf<Any?>("example.edu", "imap.example.edu", 0, "smtp.example.edu", 465),
        ).forEach { database.execSQL("INSERT INTO config_contribution VALUES (?, ?, ?, ?, ?)", it) }
        // Dropping rows is no failure: the run succeeds without asking to retry.
        assertEquals(0, run("ConfigContributionWorker").runAttemptCount)
        val uploaded = JSONArray(server.received("/api/v1/uploadConfigEC").single())
        assertEquals("example.com", uploaded.getJSONObject(0).getString("domain"))
        assertEquals(1, uploaded.length())
        // The dropped rows are removed together with the uploaded one.
        assertEquals(0, queued("config_contribution"))
    }

    @Test
    fun providerCatalogSyncsAndRetriesWhenTheServerFails() {
        // No catalog is served yet, so the request fails and the work retries.
        assertEquals(1, run("ProviderCatalogSyncWorker").runAttemptCount)
        server.serve("/api/v1/providerCatalog", """[{"domain":"example.com"}]""")
        assertEquals(0, run("ProviderCatalogSyncWorker").runAttemptCount)
        // The catalog is stored exactly as the server sent it.
        assertEquals("""[{"domain":"example.com"}]""", File(app.filesDir, "provider_catalog.json").readText())
    }

    /** Runs the app's unique work once, as when its period is over and the network is up, and waits for it to end. */
    private fun run(name: String): WorkInfo {
        // Looks up the single work enqueued under the unique name and keeps a snapshot of its
        // period count and attempt count.
        val workManager = WorkManagerImpl.getInstance(app)
        val id = workManager.getWorkInfosForUniqueWork(name).get().single().id
        val specs = workManager.workDatabase.workSpecDao()
        fun runs(spec: WorkSpec) = spec.periodCount to spec.runAttemptCount
        // A finished run changes this pair, so a changed pair shows that this run, not an earlier
        // one, has ended.
        val before = runs(specs.getWorkSpec("$id")!!)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Polls at most 1000 times, 10 ms apart, about 10 seconds in all, before the test fails.
        repeat(1000) {
            val spec = specs.getWorkSpec("$id")!!
            if (spec.state != WorkInfo.State.RUNNING && runs(spec) != before) return workManager.getWorkInfoById(id).get()!!
            // A run that ended is handed back to the scheduler just after its state is saved, and a start
            // given before that is lost: it is given again until the run starts.
            if (spec.state == WorkInfo.State.ENQUEUED) {
                // Together these tell the driver that the constraints are met and the period is
                // over, which makes the work start.
                driver.setAllConstraintsMet(id)
                driver.setPeriodDelayMet(id)
            }
            Thread.sleep(10)
        }
        error("$name did not run")
    }

    /**
     * The table name is put straight into the query, and the count of rows still queued is
     * returned.
     */
    private fun queued(table: String) = database.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
}
