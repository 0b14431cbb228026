// Stand-in for youtubedl-android's FFmpeg. The real one unpacks an Android build of ffmpeg that runs
// only on a device; here Debian's ffmpeg does that work.
package com.yausername.ffmpeg

import android.content.Context
import java.io.IOException

object FFmpeg {
    fun getInstance() = this

    fun init(context: Context) {
        val p = ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        if (p.waitFor() != 0) throw IOException("ffmpeg -version failed")
    }
}
