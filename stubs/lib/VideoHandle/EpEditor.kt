// Stand-in for EpMedia: EpVideo, EpEditor and OnEditorListener, running the ffmpeg command on a
// background thread and reporting progress from ffmpeg's -progress output.
package VideoHandle

import Jni.VideoUitls
import kotlin.concurrent.thread

interface OnEditorListener {
    fun onSuccess()
    fun onFailure()
    fun onProgress(progress: Float)
}

class EpVideo(val videoPath: String?) {
    internal val filters = mutableListOf<String>()

    /** Rotates clockwise by 90/180/270 degrees, then mirrors left-right (isFlip) or upside down. */
    fun rotation(rotation: Int, isFlip: Boolean): EpVideo = apply {
        when (rotation) {
            90 -> filters += "transpose=clock"
            180 -> filters += "transpose=clock,transpose=clock"
            270 -> filters += "transpose=cclock"
        }
        filters += if (isFlip) "hflip" else "vflip"
    }
}

object EpEditor {
    enum class PTS { VIDEO, AUDIO, ALL }
    enum class Format { MP3, MP4 }

    class OutputOption(val path: String) {
        var outFormat = ""
        var frameRate = 0
        /** Video bit rate in Mbit/s. */
        var bitRate = 0
        internal var width = 0
        internal var height = 0
        fun setWidth(width: Int) { this.width = width }
        fun setHeight(height: Int) { this.height = height }
    }

    fun exec(video: EpVideo, output: OutputOption, listener: OnEditorListener) = run(listener) {
        val input = video.videoPath.orEmpty()
        val filters = video.filters.toMutableList()
        if (output.width > 0 || output.height > 0) {
            filters += "scale=${output.width.takeIf { it > 0 } ?: -2}:${output.height.takeIf { it > 0 } ?: -2}"
        }
        val args = mutableListOf("-i", input)
        if (filters.isNotEmpty()) args += listOf("-vf", filters.joinToString(","))
        if (output.frameRate > 0) args += listOf("-r", "${output.frameRate}")
        if (output.outFormat == "gif") args += listOf("-f", "gif")
        else if (output.bitRate > 0) args += listOf("-b:v", "${output.bitRate}M")
        args += output.path
        args to VideoUitls.getDuration(input)
    }

    fun reverse(videoin: String?, out: String, vr: Boolean, ar: Boolean, listener: OnEditorListener) = run(listener) {
        val input = videoin.orEmpty()
        val args = mutableListOf("-i", input)
        args += if (vr) listOf("-vf", "reverse") else listOf("-c:v", "copy")
        if (VideoUitls.hasAudio(input)) args += if (ar) listOf("-af", "areverse") else listOf("-c:a", "copy")
        args += out
        args to VideoUitls.getDuration(input)
    }

    /** Plays at `times` the speed (re-encoding the named tracks); progress is against the new length. */
    fun changePTS(videoin: String?, out: String, times: Float, pts: PTS, listener: OnEditorListener) = run(listener) {
        val input = videoin.orEmpty()
        val args = mutableListOf("-i", input)
        args += if (pts != PTS.AUDIO) listOf("-filter:v", "setpts=PTS/$times") else listOf("-c:v", "copy")
        if (VideoUitls.hasAudio(input)) {
            args += if (pts != PTS.VIDEO) listOf("-filter:a", "atempo=$times") else listOf("-c:a", "copy")
        }
        args += out
        args to (VideoUitls.getDuration(input) / times).toLong()
    }

    fun demuxer(videoin: String?, out: String, format: Format, listener: OnEditorListener) = run(listener) {
        val input = videoin.orEmpty()
        when (format) {
            Format.MP3 -> listOf("-i", input, "-vn", "-c:a", "libmp3lame", out)
            Format.MP4 -> listOf("-i", input, "-an", "-c:v", "copy", out)
        } to VideoUitls.getDuration(input)
    }

    /** Runs `ffmpeg -y <cmd>`; duration (ms) scales the progress, 0 means the first input's duration. */
    fun execCmd(cmd: String, duration: Long, listener: OnEditorListener) = run(listener) {
        val args = cmd.trim().split(Regex("\\s+"))
        val i = args.indexOf("-i")
        args to if (duration > 0 || i < 0) duration else VideoUitls.getDuration(args.getOrElse(i + 1) { "" })
    }

    /** On a background thread: builds the arguments and expected output length (ms), then runs ffmpeg. */
    private fun run(listener: OnEditorListener, build: () -> Pair<List<String>, Long>) {
        thread {
            try {
                val (args, durationMs) = build()
                val command = listOf("ffmpeg", "-y", "-nostdin", "-nostats", "-progress", "pipe:1") + args
                val process = ProcessBuilder(command).redirectErrorStream(true).start()
                process.inputStream.bufferedReader().forEachLine { line ->
                    val micros = line.removePrefix("out_time_us=").takeIf { it != line }?.toLongOrNull()
                    if (micros != null && durationMs > 0) listener.onProgress((micros / 1000f / durationMs).coerceIn(0f, 1f))
                    if (line == "progress=end") listener.onProgress(1f)
                }
                if (process.waitFor() == 0) listener.onSuccess() else listener.onFailure()
            } catch (e: Exception) {
                listener.onFailure()
            }
        }
    }
}
