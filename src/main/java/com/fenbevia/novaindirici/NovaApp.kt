/*
 * On app start, this creates the notification channel where the platform supports it, then sets up
 * the YoutubeDL and FFmpeg engines on a background IO scope. Progress and outcome are published
 * through shared StateFlows in the companion: status, ready, initError and engineVersion. Only
 * after a successful setup does autoUpdate run, calling updateEngine at most once per 20 hours.
 * updateEngine refuses to start while another update is running, swallows failures, and returns a
 * message or null. The companion also shares a job list and a two-permit semaphore.
 */
package com.fenbevia.novaindirici

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.compose.runtime.mutableStateListOf
import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore

class NovaApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so updateEngine can pass it to the library; reading this lateinit value
        // before onCreate throws.
        instance = this

        // Notification channels exist only from API 26 (O), so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL,
                "İndirmeler",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "Devam eden indirmelerin ilerlemesi"
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        appScope.launch {
            try {
                status.value = "İndirme motoru hazırlanıyor… (ilk açılışta 20–30 sn sürebilir)"
                // ready becomes true only if both inits and the version lookup succeed; any throw
                // leaves it false.
                YoutubeDL.getInstance().init(this@NovaApp)
                FFmpeg.getInstance().init(this@NovaApp)
                engineVersion.value = YoutubeDL.getInstance().versionName(this@NovaApp)
                ready.value = true
                status.value = null
            } catch (e: Throwable) {
                initError.value = e.message ?: e.toString()
                status.value = null
                // On failure autoUpdate is skipped, so no update runs against an engine that
                // failed setup.
                return@launch
            }
            autoUpdate()
        }
    }

    private fun autoUpdate() {
        val prefs = getSharedPreferences("nova", MODE_PRIVATE)
        val last = prefs.getLong("engineUpdated", 0L)
        // The threshold is 20 h = 72,000,000 ms, so an update 10 h ago returns early. With nothing
        // stored, last is 0, the gap is huge, and the update runs.
        if (System.currentTimeMillis() - last < 20L * 60 * 60 * 1000) return
        // The time is stored only when a message comes back, so a failed or skipped update is
        // retried on the next launch.
        if (updateEngine() != null) {
            prefs.edit().putLong("engineUpdated", System.currentTimeMillis()).apply()
        }
    }

    companion object {
        const val CHANNEL = "downloads"

        lateinit var instance: NovaApp
            private set

        /**
         * SupervisorJob keeps one failing child coroutine from cancelling the others in this
         * scope.
         */
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        val ready = MutableStateFlow(false)
        val updating = MutableStateFlow(false)
        val initError = MutableStateFlow<String?>(null)
        val status = MutableStateFlow<String?>(null)
        val engineVersion = MutableStateFlow<String?>(null)

        val jobs = mutableStateListOf<Job>()
        val slots = Semaphore(2)

        fun updateEngine(): String? {
            // Returns null while another update is running, which autoUpdate treats the same as a
            // failure.
            if (updating.value) return null
            updating.value = true
            status.value = "İndirme motoru güncelleniyor…"
            var result: String? = null
            try {
                // Runs synchronously on the caller's thread; autoUpdate reaches it from the IO
                // scope.
                val updateStatus = YoutubeDL.getInstance()
                    .updateYoutubeDL(instance, YoutubeDL.UpdateChannel.STABLE)
                engineVersion.value = YoutubeDL.getInstance().versionName(instance)
                result = if (updateStatus == YoutubeDL.UpdateStatus.ALREADY_UP_TO_DATE)
                    "İndirme motoru zaten güncel."
                else "İndirme motoru güncellendi."
            } catch (e: Throwable) {
                // sessizce geç
            } finally {
                // Runs on success and failure alike, so a thrown update never leaves updating
                // stuck at true.
                updating.value = false
                status.value = null
            }
            return result
        }
    }
}
