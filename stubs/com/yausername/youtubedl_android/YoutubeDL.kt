// Stand-in for youtubedl-android's YoutubeDL. The real engine is an Android build of Python that runs
// only on a device, and its updater downloads from GitHub; here Debian's yt-dlp does that work.
package com.yausername.youtubedl_android

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption.COPY_ATTRIBUTES
import java.nio.file.StandardCopyOption.REPLACE_EXISTING

object YoutubeDL {
    enum class UpdateChannel { STABLE }

    enum class UpdateStatus { DONE, ALREADY_UP_TO_DATE }

    fun getInstance() = this

    /**
     * The app's own copy of yt-dlp; the first init copies it from the system property
     * `ytdlp.path` (else /usr/bin/yt-dlp), and a copy already there is kept.
     */
    fun init(context: Context) {
        val engine = engine(context)
        if (!engine.exists()) {
            engine.parentFile!!.mkdirs()
            install(File(System.getProperty("ytdlp.path", "/usr/bin/yt-dlp")), engine)
        }
    }

    fun versionName(context: Context) = version(engine(context))

    /**
     * The newest release is the yt-dlp build that the system property `ytdlp.release` names; it
     * replaces an app copy that prints another version or none.
     */
    fun updateYoutubeDL(context: Context, channel: UpdateChannel): UpdateStatus {
        val release = File(System.getProperty("ytdlp.release") ?: throw IOException("no release"))
        val installed = runCatching { versionName(context) }.getOrNull()
        if (version(release) == installed) return UpdateStatus.ALREADY_UP_TO_DATE
        install(release, engine(context))
        return UpdateStatus.DONE
    }

    private fun engine(context: Context) = File(context.noBackupFilesDir, "youtubedl-android/yt-dlp")

    private fun install(from: File, to: File) {
        Files.copy(from.toPath(), to.toPath(), REPLACE_EXISTING, COPY_ATTRIBUTES)
    }

    private fun version(engine: File): String {
        val p = ProcessBuilder(engine.path, "--version")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = p.inputStream.bufferedReader().readText().trim()
        if (p.waitFor() != 0) throw IOException("$engine --version failed")
        return out
    }
}
