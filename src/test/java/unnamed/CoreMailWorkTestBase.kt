/*
 * Starts the app under Robolectric on a new core mail database, with WorkManager's test driver in
 * place of the real scheduler. It gives tests helpers to add accounts and to run the work the app
 * enqueued at start. CoreMailTestApplication resets singletons and installs the test WorkManager
 * before the app's own onCreate. The base class then waits in awaitStart for the start-up
 * snooze_release run to end. run and awaitEnd poll the work database while idling the main looper.
 */
package unnamed

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.testing.WorkManagerTestInitHelper
import com.obralix.coremail.db.CoreMailDatabase
import com.obralix.coremail.db.dao.DbManager
import com.obralix.coremail.db.entity.CoreAccount
import com.obralix.email2018.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The app as the system starts it, on a fresh core mail database, with WorkManager's test driver in place of the device's scheduler. */
class CoreMailTestApplication : BaseApplication() {
    override fun onCreate() {
        // Nulls the static database instance so getInstance builds a new database for this test's
        // app instead of reusing the previous test's, since statics outlive each test's app.
        CoreMailDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        CoreMailEchoHolder.instance = null
        // Must come before super.onCreate, which enqueues the start-up work, so that work lands in
        // the test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }
}

/** Runs the app's core mail work with the test driver (use with @Config(application = CoreMailTestApplication::class)). */
abstract class CoreMailWorkTestBase {
    protected val app = ApplicationProvider.getApplicationContext<BaseApplication>()
    protected val component = app.generatedComponent() as AppComponent
    protected val workManager = WorkManager.getInstance(app)
    /**
     * getInstance(app) gives the same database the app itself uses.
     */
    protected val db = DbManager(CoreMailDatabase.getInstance(app))

    /** The snooze release enqueued at start has run before a test puts its data in. */
    @Before
    fun awaitStart() {
        awaitEnd(unique("snooze_release").id)
    }

    @After
    fun closeDb() = db.database.close()

    protected fun account(email: String, port: Int, status: String = "ACTIVE") = runBlocking {
        db.accountFuncs.insert(
            CoreAccount(
                email = email, authType = "PASSWORD", imapHost = "localhost", imapPort = port, imapSecurity = 0,
                smtpHost = "localhost", smtpPort = 0, smtpSecurity = 0, status = status,
            )
        )
    }

    /**
     * last() takes the newest WorkInfo for the name and throws when nothing was enqueued under it.
     */
    protected fun unique(name: String): WorkInfo = workManager.getWorkInfosForUniqueWork(name).get().last()

    /** Lets the driver start the work (its delay and constraints met) and waits for the run to end. */
    protected fun run(id: UUID): WorkInfo {
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val specs = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // A run that ends raises periodCount (a period done) or runAttemptCount (a retry) and may
        // leave the state ENQUEUED, so a change in this pair marks the end of the run.
        fun runs(spec: WorkSpec) = spec.periodCount to spec.runAttemptCount
        // A run already going (work without delay or constraints starts as it is enqueued) is the one.
        val before = specs.getWorkSpec("$id")!!.takeIf { it.state != WorkInfo.State.RUNNING }?.let(::runs)
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            val spec = specs.getWorkSpec("$id")!!
            // isFinished covers one-time work that SUCCEEDED, FAILED or was CANCELLED.
            if (spec.state.isFinished || spec.state != WorkInfo.State.RUNNING && runs(spec) != before) {
                return workManager.getWorkInfoById(id).get()!!
            }
            // A run that ended is handed back to the scheduler just after its state is saved, and a start
            // given before that is lost: it is given again until the run starts.
            if (spec.state == WorkInfo.State.ENQUEUED && before != null) {
                driver.setAllConstraintsMet(id)
                driver.setInitialDelayMet(id)
                if (spec.isPeriodic) driver.setPeriodDelayMet(id)
            }
            Thread.sleep(10)
        }
        error("work $id did not run")
    }

    protected fun awaitEnd(id: UUID): WorkInfo {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = workManager.getWorkInfoById(id).get()!!
            // Any state but RUNNING ends the wait, so work that has not yet started returns at
            // once as ENQUEUED.
            if (info.state != WorkInfo.State.RUNNING) return info
            Thread.sleep(10)
        }
        error("work $id still running")
    }
}
