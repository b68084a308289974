/*
 * Checks the WAV file that the recorder's asynchronous stop writes from raw PCM in its temporary
 * file. pcm writes the input, and stop blocks on a latch until the listener answers. samplesOf
 * skips the header found by wavDataOffset, so the tests can compare sample counts and values
 * directly.
 */
package com.melvelio.aravali.utils.recorder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The edit screen's Done: the recorder writes the frames chosen on the waveform as a WAV file,
 * with the background track mixed under the voice.
 */
@RunWith(RobolectricTestRunner::class)
class KuKuAudioRecorderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val frameSamples = KuKuMediaRecorder.SAMPLES_PER_FRAME

    /**
     * Raw 16-bit little-endian samples, two bytes each, with no header.
     */
    private fun pcm(file: File, samples: ShortArray) {
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { bytes.putShort(it) }
        file.writeBytes(bytes.array())
    }

    private fun stop(recorder: KuKuAudioRecorder, startFrame: Int, numFrames: Int, volume: Float, background: String?): String {
        val latch = CountDownLatch(1)
        var written: String? = null
        // On an exception written stays null, so the !! on the result fails the test.
        recorder.stop(startFrame, numFrames, volume, object : KuKuAudioRecorder.OnStopListener {
            override fun onStop(fileName: String) {
                written = fileName
                latch.countDown()
            }

            override fun onException(e: Exception) {
                latch.countDown()
            }
        }, background != null, background ?: "")
        // Fails if neither callback arrives within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return written!!
    }

    private fun samplesOf(wav: String): ShortArray {
        RandomAccessFile(wav, "r").use { file ->
            val start = KuKuMediaRecorder.wavDataOffset(file)
            // Everything from the data offset to the end of the file is sample data.
            val bytes = ByteArray((file.length() - start).toInt())
            file.seek(start)
            file.readFully(bytes)
            val shorts = ShortArray(bytes.size / 2)
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
            return shorts
        }
    }

    @Test
    fun stopWritesTheChosenFramesAsWav() {
        val output = File(context.cacheDir, "Record_1.wav")
        val recorder = KuKuAudioRecorderBuilder.with(context).fileName(output.path)
            .config(KuKuAudioRecorder.MediaRecorderConfig.DEFAULT).build()
        // Frame f holds the value f in every sample.
        pcm(File(recorder.temporaryFileName), ShortArray(4 * frameSamples) { (it / frameSamples).toShort() })

        // Frames 1 and 2 of frames 0 to 3 give 2 x frameSamples samples, from value 1 to value 2;
        // with no background, volume 0.8 leaves the voice unchanged.
        val samples = samplesOf(stop(recorder, 1, 2, 0.8f, null))

        assertEquals(2 * frameSamples, samples.size)
        assertEquals(1.toShort(), samples.first())
        assertEquals(2.toShort(), samples.last())
        // 44 bytes is the canonical PCM WAV header size, so nothing comes between the header and
        // the samples.
        assertEquals(44L, RandomAccessFile(output, "r").use { KuKuMediaRecorder.wavDataOffset(it) })
    }

    @Test
    fun stopMixesTheBackgroundLoopedUnderTheVoiceAndFadesItOut() {
        val output = File(context.cacheDir, "Record_2.wav")
        val recorder = KuKuAudioRecorderBuilder.with(context).fileName(output.path).build()
        // 600 frames (about 14 s), longer than the fade-out at the end.
        pcm(File(recorder.temporaryFileName), ShortArray(600 * frameSamples) { 1000 })
        // A background shorter than the recording loops: 4000, 8000, 4000, 8000...
        val background = File(context.cacheDir, "Back_1.pcm")
        pcm(background, shortArrayOf(4000, 8000))

        // At volume 1.0 the first sample is 1000 + 0.25 x 4000 = 2000 and the second is 1000 +
        // 0.25 x 8000 = 3000; the checks allow one unit of rounding, hence 1999 and 2999.
        val samples = samplesOf(stop(recorder, 0, 600, 1.0f, background.path))

        // voice + 0.25 x volume x background before the fade; the voice alone at the very end.
        assertNear(1999, samples[0].toInt())
        assertNear(2999, samples[1].toInt())
        assertNear(1999, samples[2].toInt())
        // By the last sample the fade-out has brought the background to zero.
        assertNear(1000, samples.last().toInt())
    }

    /**
     * Passes when actual differs from expected by at most 1.
     */
    private fun assertNear(expected: Int, actual: Int) {
        assertTrue("expected $expected but was $actual", Math.abs(expected - actual) <= 1)
    }
}
