/*
 * Single looping background-music player. init builds it once and start, pause and resume drive
 * it; stop or release frees it, so init must run again.
 */
package com.zm.gameproverb.utils

import android.content.Context
import android.media.MediaPlayer
import com.ys.peaswalk.R

/** The one background-music player. */
object AudioPlayManager {

    private var player: MediaPlayer? = null

    fun getInstance() = this

    fun init(context: Context?) {
        // create may return null, which turns every later call into a no-op.
        if (player == null && context != null) player = MediaPlayer.create(context, R.raw.bgm)?.apply { isLooping = true }
    }

    fun start() {
        player?.start()
    }

    fun pause() {
        if (player?.isPlaying == true) player?.pause()
    }

    fun resume() = start()

    fun stop() = release()

    fun release() {
        player?.release()
        player = null
    }
}
