/*
 * Checks for a newer app version and decides whether to show the update dialog. scheduleCheck
 * waits a few seconds on the io scheduler, then runs UpdateCheckAction, which requests
 * "upgradeVersion" with a refresh-only policy and passes the result to processUpdate.
 * processUpdate reports to TripSDK whether an update exists and shows the dialog for forced
 * updates, or for "rec" updates within a limit kept in the "recShowUpdate" preference.
 * checkForUpdate is a separate path whose callback shows the dialog whenever a newer version
 * exists, or a toast if none does.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import com.teltazo.driver.R
import com.teltazo.driver.module.update.model.UpdateBean
import com.yueyue.tripsdk.TripSDK
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object UpdateManager {

    @JvmStatic
    @SuppressLint("CheckResult")
    fun scheduleCheck() {
        // The random part truncates to 0, 1 or 2, so the delay is 2 to 4 seconds; for example, 0.9
        // * 3 = 2.7 becomes 2, giving 4 seconds.
        val delay = 2 + (Math.random() * 3).toLong()
        Completable.timer(delay, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(UpdateCheckAction, ErrorHandler)
    }

    @JvmStatic
    fun checkForUpdate() {
        RemoteDataManager
            .fetch("upgradeVersion", UpdateBean::class.java, NewestVersionCallback)
    }

    private fun processUpdate(bean: UpdateBean) {
        val hasUpdate = !bean.version.isNullOrEmpty() &&
                VersionUtils.compare(bean.version, "1.0.0.139") > 0
        notifyAppVersion(hasUpdate)
        if (!hasUpdate) {
            Logger.forTag("UpdateManager")
                .log("target version smaller than current")
        } else {
            val bundle = Bundle().apply {
                putString("currentVersion", "1.0.0.139")
                putString("latestVersion", bean.version)
            }
            AnalyticsTracker.track("upgrade", "P00011", "", bundle)
            if (isForceUpdate(bean)) {
                showUpdateDialog(bean)
            } else if (bean.mode == "rec") {
                var updatePop: UpdatePop? = null
                val stored = PreferenceUtils.getString("recShowUpdate", null)
                if (stored != null) {
                    updatePop = JsonUtils.fromJson(stored, UpdatePop::class.java)
                }
                if (updatePop == null) {
                    updatePop = UpdatePop(0, 0, 0)
                }
                Logger.forTag("UpdateManager").log(
                    "current version is %d, update msg is %d %d %d",
                    139,
                    updatePop.time,
                    updatePop.version,
                    updatePop.count
                )
                // A record from an older build restarts the count, so each new build gets its own
                // three showings; the stored time is kept, so the one-day gap still applies.
                if (updatePop.version < 139) {
                    updatePop.count = 0
                }
                // On first use the stored time is 0, so the day check passes at once.
                val now = System.currentTimeMillis()
                // a recommended update is shown at most once a day and at most three times per version
                if (now - updatePop.time > 86400000L && updatePop.count < 3) {
                    showUpdateDialog(bean)
                    // The record is saved only when the dialog is shown; for example, a count of 2
                    // becomes 3 and blocks any further showing for this build.
                    val popJson = UpdatePop(now, 139, updatePop.count + 1)
                    JsonUtils.toJson(popJson)?.let { PreferenceUtils.putString("recShowUpdate", it) }
                }
            }
        }
    }

    private fun showUpdateDialog(bean: UpdateBean) {
        RouteUtils.buildPostcard("/update/dialog")
            .withString("content", bean.content)
            .withBoolean("forceUpdate", isForceUpdate(bean))
            .withString("url", bean.url)
            .navigation()
        val bundle = Bundle().apply {
            putString("mode", bean.mode)
        }
        AnalyticsTracker.track("upgrade", "P00012", "B001", bundle)
    }

    private fun notifyAppVersion(hasUpdate: Boolean) {
        val json = JSONObject()
            .put("type", "appInitData")
            .put(
                "data",
                JSONObject().put("appNewVersion", if (hasUpdate) 1 else 0)
            )
        TripSDK.getInstance().notifyInfo(json)
    }

    private fun isForceUpdate(bean: UpdateBean): Boolean {
        val target = bean.minVersion
        val minVersionUpdate = !target.isNullOrEmpty() &&
                VersionUtils.compare("1.0.0.139", target) < 0
        val serverForce = "force" == bean.mode
        val forceVersions = bean.forceVersions
        val contains = forceVersions?.any { it == "1.0.0.139" } ?: false
        return minVersionUpdate || serverForce || contains
    }

    /**
     * time is the epoch milliseconds of the last showing, version is the build number at that
     * time, and count is how many times the dialog was shown for that build.
     */
    private data class UpdatePop(
        val time: Long,
        val version: Int,
        var count: Int
    )

    /**
     * Only version is checked here: mode, force rules and the daily limit are not, and analytics
     * and the TripSDK notice are skipped.
     */
    private object NewestVersionCallback : DataCallback<UpdateBean> {
        override fun onResult(result: UpdateBean) {
            if (!result.version.isNullOrEmpty() &&
                VersionUtils.compare(result.version, "1.0.0.139") > 0
            ) {
                showUpdateDialog(result)
            } else {
                ToastUtils.showToastRes(R.string.update_app_newest_version)
            }
        }
    }

    private object UpdateCheckAction : Action {
        override fun run() {
            RemoteDataManager
                .fetch(
                    RequestBuilder("upgradeVersion")
                        .refreshPolicy(RefreshPolicy.REFRESH_ONLY)
                        .config(RemoteDataManager.defaults().build()),
                    UpdateBean::class.java,
                    UpdateResultCallback
                )
        }

        object UpdateResultCallback : DataCallback<UpdateBean> {
            override fun onResult(result: UpdateBean) {
                processUpdate(result)
            }
        }
    }

    private object ErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // failures of the delayed check are ignored
        }
    }
}
