/*
 * Robolectric tests that start NovaApp and update its engine against a stub YoutubeDL. The stub
 * copies a yt-dlp build into noBackupFilesDir and replaces it with the build named by
 * `ytdlp.release`. System properties pick where the engine is installed from and which release an
 * update sees. Each test first waits for appScope's child jobs so that startup work has finished.
 * Teardown clears the properties and NovaApp's shared state flows, since these outlive a single
 * test.
 */
package com.fenbevia.novaindirici

import android.app.NotificationManager
import android.content.Context
import java.io.File
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NovaAppTest {
    private val app get() = RuntimeEnvironment.getApplication() as NovaApp
    private val prefs get() = app.getSharedPreferences("nova", Context.MODE_PRIVATE)
    /**
     * The version the yt-dlp on PATH prints, which startup's reported engine version is expected
     * to match.
     */
    private val systemVersion =
        ProcessBuilder("yt-dlp", "--version").start().inputStream.bufferedReader().readText().trim()
    /**
     * A test build that manualUpdate expects to report 2099.01.01.
     */
    private val newRelease = File("src/test/data/yt-dlp").absolutePath

    @Before
    fun settle() = runBlocking { NovaApp.appScope.coroutineContext.job.children.toList().joinAll() }

    @After
    fun reset() {
        System.clearProperty("ytdlp.path")
        System.clearProperty("ytdlp.release")
        NovaApp.ready.value = false
        NovaApp.initError.value = null
        NovaApp.engineVersion.value = null
    }

    /**
     * Clearing the flags before onCreate makes the asserts see this start's outcome rather than an
     * earlier one.
     */
    private fun restart() {
        NovaApp.ready.value = false
        NovaApp.initError.value = null
        app.onCreate()
        settle()
    }

    @Test
    fun startReadiesEngine() {
        assertSame(app, NovaApp.instance)
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("downloads")
        assertEquals("İndirmeler", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        assertEquals("Devam eden indirmelerin ilerlemesi", channel.description)
        assertTrue(NovaApp.ready.value)
        assertEquals(systemVersion, NovaApp.engineVersion.value)
        assertNull(NovaApp.status.value)
        assertNull(NovaApp.initError.value)
    }

    @Test
    fun failedSetUpLeavesEngineOffAndSkipsUpdate() {
        System.setProperty("ytdlp.path", "/nonexistent/yt-dlp")
        // A release that would update, were the update not skipped.
        System.setProperty("ytdlp.release", "/usr/bin/yt-dlp")
        // Removing the app copy forces the stub's init to copy again from the missing path, so
        // startup fails.
        File(app.noBackupFilesDir, "youtubedl-android").deleteRecursively()
        restart()
        assertNotNull(NovaApp.initError.value)
        assertFalse(NovaApp.ready.value)
        assertNull(NovaApp.status.value)
        assertFalse(prefs.contains("engineUpdated"))
    }

    @Test
    fun autoUpdateAtStartIsSavedOnSuccessOnly() {
        // The start's update failed: no release was set.
        assertFalse(prefs.contains("engineUpdated"))
        System.setProperty("ytdlp.release", "/usr/bin/yt-dlp")
        restart()
        val saved = prefs.getLong("engineUpdated", 0L)
        assertTrue(saved > 0)
        // A start within 20 hours of that success makes no update.
        System.setProperty("ytdlp.release", newRelease)
        restart()
        assertEquals(saved, prefs.getLong("engineUpdated", 0L))
        assertEquals(systemVersion, NovaApp.engineVersion.value)
    }

    @Test
    fun manualUpdate() {
        System.setProperty("ytdlp.release", "/usr/bin/yt-dlp")
        // The installed copy and this release print the same version, so the stub reports
        // ALREADY_UP_TO_DATE.
        assertEquals("İndirme motoru zaten güncel.", NovaApp.updateEngine())
        System.setProperty("ytdlp.release", newRelease)
        assertEquals("İndirme motoru güncellendi.", NovaApp.updateEngine())
        assertEquals("2099.01.01", NovaApp.engineVersion.value)
        // While an update is marked as running, another call returns null.
        NovaApp.updating.value = true
        assertNull(NovaApp.updateEngine())
        NovaApp.updating.value = false
        // With no release set, the stub throws IOException, and updateEngine returns null with
        // `updating` back at false.
        System.clearProperty("ytdlp.release")
        assertNull(NovaApp.updateEngine())
        assertFalse(NovaApp.updating.value)
        assertNull(NovaApp.status.value)
    }
}
