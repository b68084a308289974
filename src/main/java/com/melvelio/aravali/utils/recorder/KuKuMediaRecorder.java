/*
 * KuKuAudioRecorder.getMediaRecorder builds one on its temporary PCM file and reads its size for
 * sample counts and duration. It calls decode to turn a source file into PCM matching its
 * recordings, and wavHeader to head the WAV it writes. decode pulls the first audio track through
 * MediaExtractor and a platform decoder, passing each output buffer through a Resampler that
 * carries one frame between buffers. encode starts at the offset wavDataOffset finds, feeds a
 * platform AAC encoder and writes its output through MediaMuxer. Each codec loop alternates
 * feeding input and draining output, and releases its codec, extractor or muxer in finally, on
 * cancel or exception too.
 */
package com.melvelio.aravali.utils.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A recording as raw 16-bit little-endian PCM in a file (channels interleaved), with its sample
 * rate and channel count; frames of the waveform are {@link #SAMPLES_PER_FRAME} samples. The
 * static methods decode a compressed file into such PCM and encode PCM (raw or WAV) into a
 * compressed file, reporting their progress to a {@link ProgressListener}.
 */
public class KuKuMediaRecorder {
    /**
     * Also the unit of KuKuAudioRecorder's frame offsets and its minimum read buffer: a frame of
     * mono 16-bit audio is 2048 bytes, of stereo 4096.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    private static final String ENCODED_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int ENCODED_BIT_RATE = 64000;
    /**
     * Each dequeue waits at most 10 ms, so the loops switch between feeding and draining instead
     * of blocking on either side.
     */
    private static final long CODEC_TIMEOUT_US = 10000;

    public enum Status {
        STATUS_UNKNOWN,
        STATUS_READY_TO_RECORD,
        STATUS_RECORDING,
        STATUS_RECORD_PAUSED,
        STATUS_COMPLETED,
        STATUS_CANCELLED
    }

    /**
     * Told of a recording's or a conversion's progress. The status it returns drives the work:
     * STATUS_RECORD_PAUSED pauses a recording, STATUS_COMPLETED ends it, STATUS_CANCELLED stops
     * any work.
     */
    public interface ProgressListener {
        /**
         * During a recording the argument is the seconds recorded so far, not a fraction; decode
         * and encode pass values from 0 to 1.
         */
        Status reportProgress(double fractionComplete);

        void onStarted();

        void onRecordingCompleted();

        void onException(Exception e);
    }

    /** The outcome of an encoding: result is true once the output file is complete. */
    public static class EncodeResult {
        public final boolean result;

        EncodeResult(boolean result) {
            this.result = result;
        }
    }

    private final String mFileName;
    private final int mSampleRate;
    private final int mChannels;

    public KuKuMediaRecorder(String fileName, int sampleRate, int channels) {
        mFileName = fileName;
        mSampleRate = sampleRate;
        mChannels = channels;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    /** Samples per channel in the file. */
    public int getNumSamples() {
        // Counts every byte of the file as sample data: 176400 bytes in stereo give 44100 samples.
        return (int) (new File(mFileName).length() / (2L * mChannels));
    }

    /** Whole seconds of audio. */
    public int getDuration() {
        // Integer division truncates: 66150 samples at 44100 Hz give 1.
        return getNumSamples() / mSampleRate;
    }

    /**
     * Decodes the audio file at [source] into 16-bit PCM at [outFile], mixed down or up to
     * [channels] and resampled to [sampleRate], so it lines up sample for sample with a recording.
     * Returns false when cancelled.
     */
    static boolean decode(String source, String outFile, int sampleRate, int channels, ProgressListener listener)
            throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            extractor.setDataSource(source);
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with "audio/"; other tracks stay
            // unselected and are never read.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) throw new IOException("No audio track in " + source);
            // Without a duration in the track format, the progress fraction stays 0.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With no surface and no crypto, output comes back as byte buffers of PCM.
            codec.configure(format, null, null, 0);
            codec.start();
            // Built from the track format; replaced below if the decoder reports a different
            // output format.
            Resampler resampler = new Resampler(inRate, inChannels, sampleRate, channels, out);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // end-of-stream buffer is queued once and input stops.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Timestamps come from the extractor, so presentationTimeUs on the
                            // output side can measure progress.
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    // Narrows the buffer to the valid bytes the codec reported before viewing it
                    // as little-endian shorts.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    resampler.write(buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
                    codec.releaseOutputBuffer(outIndex, false);
                    // For example, 30 s into a 120 s track gives 0.25.
                    double fraction = durationUs > 0 ? Math.min(1.0, info.presentationTimeUs / (double) durationUs) : 0;
                    // Cancelling returns false with the partly written PCM left in outFile;
                    // finally still stops and releases codec and extractor.
                    if (listener.reportProgress(fraction) == Status.STATUS_CANCELLED) return false;
                    // The loop ends only when the end-of-stream flag comes out of the decoder, so
                    // buffers the codec still holds after input ends are drained first.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    // The new Resampler starts its interpolation afresh at the decoder's real rate
                    // and channel count.
                    resampler = new Resampler(outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), sampleRate, channels, out);
                }
            }
            return true;
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Encodes the PCM at [inPath] (raw, or a WAV file whose header is skipped) from [startTime] to
     * [endTime] seconds into AAC in an MP4 container at [outPath]: the platform has no MP3
     * encoder. Progress goes from 0 to 1; a listener answering STATUS_CANCELLED stops it.
     */
    public static EncodeResult encode(Context context, String inPath, String outPath, float startTime, float endTime,
                                      int sampleRate, int channels, ProgressListener listener) throws IOException {
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try (RandomAccessFile in = new RandomAccessFile(inPath, "r")) {
            // 0 for raw PCM, the byte after the data chunk header for WAV, so start and end count
            // from the first sample.
            long dataStart = wavDataOffset(in);
            int bytesPerSecond = sampleRate * channels * 2;
            // Truncating to whole samples before multiplying by the frame size keeps the offset on
            // a frame boundary: 1.5 s at 44100 Hz mono is 66150 samples, or 132300 bytes.
            long start = dataStart + (long) (startTime * sampleRate) * channels * 2;
            // Clipped to the file length, so an endTime past the audio encodes up to the end.
            long end = Math.min(in.length(), dataStart + (long) (endTime * sampleRate) * channels * 2);
            in.seek(start);

            MediaFormat format = MediaFormat.createAudioFormat(ENCODED_MIME, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, ENCODED_BIT_RATE);
            codec = MediaCodec.createEncoderByType(ENCODED_MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The track can be added only once the encoder publishes its output format, further
            // down.
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long position = start;
            boolean inputDone = false;
            listener.onStarted();
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        // No larger than the encoder's input buffer or the bytes left before end;
                        // a zero length marks end of input.
                        byte[] chunk = new byte[(int) Math.min(buffer.remaining(), end - position)];
                        int read = chunk.length == 0 ? -1 : in.read(chunk);
                        // Timestamp from bytes consumed: 88200 bytes at 44100 Hz mono are 1000000
                        // µs.
                        long timeUs = (position - start) * 1000000L / bytesPerSecond;
                        if (read <= 0) {
                            // A read that returns nothing ends input the same way; the
                            // end-of-stream buffer carries the next timestamp.
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, timeUs, 0);
                            position += read;
                            // An empty range reports 1.0 instead of dividing by zero.
                            double fraction = end > start ? (position - start) / (double) (end - start) : 1.0;
                            // Cancel returns a false result; finally still stops and releases
                            // codec and muxer.
                            if (listener.reportProgress(fraction) == Status.STATUS_CANCELLED) return new EncodeResult(false);
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The output format carries the codec-specific data the muxer needs for its
                    // track, and the muxer must be started before any sample is written.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    // Codec-config buffers are skipped since their data reached the muxer in the
                    // format; empty buffers and any before the muxer starts are dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        muxer.writeSampleData(track, buffer, info);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // Draining goes on until the encoder passes through the end-of-stream flag it
                    // was given on input.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            listener.onRecordingCompleted();
            // False when the encoder never reported an output format, so nothing was muxed.
            return new EncodeResult(muxerStarted);
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null) {
                // stop() runs only on a started muxer; release() runs in either case.
                if (muxerStarted) muxer.stop();
                muxer.release();
            }
        }
    }

    /**
     * Like encode; the platform codec already encodes on its own threads while this one feeds it.
     */
    public static EncodeResult encodeMultiThreaded(Context context, String inPath, String outPath, float startTime,
                                                   float endTime, int sampleRate, int channels,
                                                   ProgressListener listener) throws IOException {
        return encode(context, inPath, outPath, startTime, endTime, sampleRate, channels, listener);
    }

    /** Where the samples start: after the header of a WAV file, at 0 in a raw one. */
    static long wavDataOffset(RandomAccessFile file) throws IOException {
        byte[] header = new byte[12];
        file.seek(0);
        // Fewer than 12 bytes, or no RIFF/WAVE tags, counts as raw PCM starting at 0.
        if (file.read(header) < 12 || !"RIFF".equals(new String(header, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
            return 0;
        }
        long position = 12;
        byte[] chunk = new byte[8];
        while (position + 8 <= file.length()) {
            file.seek(position);
            file.readFully(chunk);
            // The chunk size is an unsigned little-endian 32-bit value, masked into a long.
            long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
            if ("data".equals(new String(chunk, 0, 4, "US-ASCII"))) return position + 8;
            // Skips the 8-byte chunk header, the body and one pad byte when the size is odd: a
            // 16-byte fmt chunk at 12 puts the next chunk at 36, and a data chunk there gives 44.
            position += 8 + size + (size & 1);
        }
        // No data chunk found: falls back to the standard 44-byte header length.
        return 44;
    }

    /** The 44-byte header of a 16-bit PCM WAV file holding [dataLength] bytes of samples. */
    static byte[] wavHeader(int sampleRate, int channels, long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size leaves out its own 8-byte header: the 36 header bytes after it plus the
        // data.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        // fmt chunk of 16 bytes, format 1 (PCM), then byte rate and block align: 44100 Hz mono
        // gives 88200 and 2.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        // Lengths are cast to int, so the header fields hold the low 32 bits of dataLength.
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }

    /** Converts decoded PCM to the recording's rate and channel count as it is written out. */
    private static class Resampler {
        private final int mInChannels;
        private final int mOutChannels;
        /**
         * Input frames advanced per output frame: 48000 to 44100 gives about 1.088, so fewer
         * frames come out.
         */
        private final double mStep;
        private final OutputStream mOut;
        /**
         * Starts at 1 so the first output frame is exactly the first input frame, index 0 being
         * the carried-over frame.
         */
        private double mPosition = 1;
        /**
         * The last mixed frame of the previous buffer, all zero before the first, kept so
         * interpolation spans buffer boundaries.
         */
        private final short[] mLast;

        Resampler(int inRate, int inChannels, int outRate, int outChannels, OutputStream out) {
            mInChannels = inChannels;
            mOutChannels = outChannels;
            mStep = inRate / (double) outRate;
            mOut = out;
            mLast = new short[outChannels];
        }

        /** Mixes each input frame to the output channels, then picks output frames by linear interpolation. */
        void write(java.nio.ShortBuffer samples) throws IOException {
            // Trailing samples that do not fill a whole input frame are left unread in the buffer.
            int frames = samples.remaining() / mInChannels;
            short[][] mixed = new short[frames + 1][];
            mixed[0] = mLast.clone();
            for (int f = 0; f < frames; f++) {
                short[] frame = new short[mOutChannels];
                int sum = 0;
                short[] in = new short[mInChannels];
                for (int c = 0; c < mInChannels; c++) {
                    in[c] = samples.get();
                    sum += in[c];
                }
                for (int c = 0; c < mOutChannels; c++) {
                    // With equal channel counts, channels are copied; otherwise every output
                    // channel gets the average of the inputs: stereo 1000 and 3000 give mono 2000,
                    // and mono 500 gives stereo 500, 500.
                    frame[c] = mOutChannels == mInChannels ? in[c] : (short) (sum / mInChannels);
                }
                mixed[f + 1] = frame;
            }
            byte[] bytes = new byte[2];
            // mPosition counts input frames from the last frame of the previous buffer (index 0).
            while (mPosition < frames) {
                int index = (int) mPosition;
                double weight = mPosition - index;
                short[] a = mixed[index];
                short[] b = mixed[index + 1];
                for (int c = 0; c < mOutChannels; c++) {
                    // Linear interpolation between neighbouring frames, written little-endian: at
                    // 2.25 it is 75% of frame 2 plus 25% of frame 3.
                    int value = (int) Math.round(a[c] * (1 - weight) + b[c] * weight);
                    bytes[0] = (byte) value;
                    bytes[1] = (byte) (value >> 8);
                    mOut.write(bytes);
                }
                mPosition += mStep;
            }
            // Rebases the position so this buffer's last frame becomes index 0 of the next: with 4
            // frames and a step of 1.088, outputs fall at 1, 2.09 and 3.18, and 4.27 carries over
            // as 0.27. An empty buffer leaves position and carried frame as they were.
            if (frames > 0) {
                mPosition -= frames;
                System.arraycopy(mixed[frames], 0, mLast, 0, mOutChannels);
            }
        }
    }
}
