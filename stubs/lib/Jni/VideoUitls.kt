// Stand-in for EpMedia: VideoUitls, media facts read with the ffprobe command.
package Jni

object VideoUitls {
    /** Duration in milliseconds, 0 when the file can't be read. */
    fun getDuration(path: String): Long {
        val seconds = ffprobe(path, "-show_entries", "format=duration").trim().toDoubleOrNull() ?: return 0
        return (seconds * 1000).toLong()
    }

    internal fun hasAudio(path: String) =
        ffprobe(path, "-select_streams", "a", "-show_entries", "stream=index").isNotBlank()

    private fun ffprobe(path: String, vararg args: String): String = try {
        val process = ProcessBuilder(listOf("ffprobe", "-v", "error") + args + listOf("-of", "csv=p=0", path)).start()
        process.inputStream.bufferedReader().use { it.readText() }.also { process.waitFor() }
    } catch (e: Exception) {
        ""
    }
}
