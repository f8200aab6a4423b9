package pl.y0.mandelbrotbrowser.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Encodes ARGB frames, one at a time, to H.264 ("video/avc") in an MP4 file with MediaCodec and
 * MediaMuxer (byte buffer input, synchronous mode), and publishes the file to the gallery.
 */
public class VideoEncoder {
    /**
     * MIME type both for choosing the encoder and for configuring it; getEncoders matches it
     * without regard to case.
     */
    private static final String MIME_TYPE = "video/avc";
    private static final long TIMEOUT_US = 10000;
    /**
     * Waits of TIMEOUT_US after which a codec that gives no buffer counts as stalled (about 5 s).
     */
    private static final int MAX_WAITS = 500;

    final int mWidth, mHeight;
    private final int mFramesPerSecond;
    private final int[] mPixels;
    private final String mFileName;
    private final File mFile;
    private final MediaCodec mCodec;
    private final MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex;
    private int mFrameCount;
    private int mSampleCount;
    private boolean mFileInGallery;

    /**
     * The size is rounded down to the encoder's alignment and the bitrate is clamped to its range;
     * mWidth and mHeight hold the size actually encoded.
     */
    public VideoEncoder(Context context, int width, int height, int bitrate, int framesPerSecond) throws VideoException {
        List<MediaCodecInfo> encoders = getEncoders();
        if (encoders.isEmpty()) {
            throw new VideoException("No H.264 video encoder on this device.");
        }
        MediaCodecInfo.VideoCapabilities capabilities = encoders.get(0).getCapabilitiesForType(MIME_TYPE).getVideoCapabilities();
        // Rounded down to a multiple of the alignment, e.g. 1081 with alignment 2 gives 1080, so
        // the encoded size can be smaller than the bitmap asked for.
        mWidth = width / capabilities.getWidthAlignment() * capabilities.getWidthAlignment();
        mHeight = height / capabilities.getHeightAlignment() * capabilities.getHeightAlignment();
        mFramesPerSecond = framesPerSecond;
        // Holds one frame at the encoded size; encodeFrame reads exactly mWidth x mHeight pixels
        // from the top-left of the bitmap into it.
        mPixels = new int[mWidth * mHeight];

        // Second resolution, so two videos started within the same second get the same name;
        // Locale.US keeps the digits ASCII.
        mFileName = "MandelBrowser_" + new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        // From Android Q on the file is written to the cache and copied into MediaStore at the end;
        // before, it is written in Movies directly and announced to the media scanner.
        File dir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? context.getCacheDir()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        mFile = new File(dir, mFileName);

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // The flexible format lets getInputImage describe the plane layout, which writePlane
        // follows through row and pixel strides.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, capabilities.getBitrateRange().clamp(bitrate));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond);
        // One key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            mMuxer = new MediaMuxer(mFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            // The constructor throws here, so stopEncoding is never called to release the codec.
            if (codec != null) {
                codec.release();
            }
            // The muxer may already have created the file.
            mFile.delete();
            throw new VideoException(String.format(Locale.US, "Cannot start the video encoder at %d x %d: %s", mWidth, mHeight, e.getMessage()));
        }
        mCodec = codec;
    }

    /**
     * Converts the mWidth x mHeight ARGB bitmap to YUV 4:2:0 and queues it as the next frame; the
     * bitmap is no longer needed when this returns.
     */
    public void encodeFrame(Bitmap bitmap) throws VideoException {
        try {
            int index = dequeueInputBuffer();
            bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            Image image = mCodec.getInputImage(index);
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                // The planes of a YUV 4:2:0 input image are Y, U and V in that order.
                for (int plane = 0; plane < 3; plane++) {
                    writePlane(planes[plane].getBuffer(), 0, planes[plane].getRowStride(), planes[plane].getPixelStride(), plane);
                }
            } else {
                // A codec without an image view of its input (e.g. Robolectric's) gets planar I420.
                ByteBuffer buffer = mCodec.getInputBuffer(index);
                // Only resets position and limit; writePlane uses absolute puts, so the position
                // never moves.
                buffer.clear();
                int lumaSize = mWidth * mHeight;
                writePlane(buffer, 0, mWidth, 1, 0);
                // I420 layout: U follows the luma and V the quarter-size U, e.g. for 4 x 2 Y is
                // bytes 0-7, U 8-9 and V 10-11.
                writePlane(buffer, lumaSize, mWidth / 2, 1, 1);
                writePlane(buffer, lumaSize + lumaSize / 4, mWidth / 2, 1, 2);
            }
            // The size is that of an I420 frame, e.g. 1920 x 1080 gives 3,110,400 bytes; the
            // post-increment gives the first frame time 0.
            mCodec.queueInputBuffer(index, 0, mWidth * mHeight * 3 / 2, getPresentationTimeUs(mFrameCount++), 0);
            drain(false);
        } catch (RuntimeException e) {
            // Codec and muxer errors are runtime exceptions; they reach the caller as a
            // VideoException with their message.
            throw new VideoException("Video encoding failed: " + e.getMessage());
        }
    }

    /**
     * Ends the stream, finishes the MP4 and publishes it to the gallery. Called exactly once, also
     * after an error or without any frame; a video without frames is not published.
     */
    public void stopEncoding(Context context) throws VideoException {
        try {
            try {
                int index = dequeueInputBuffer();
                // The end-of-stream buffer is empty and is stamped one frame after the last one.
                mCodec.queueInputBuffer(index, 0, 0, getPresentationTimeUs(mFrameCount), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            } finally {
                // Runs even when draining fails, so the codec and muxer are always released.
                mCodec.release();
                try {
                    // The muxer starts with the first sample, and stops only if it started.
                    if (mSampleCount > 0) {
                        mMuxer.stop();
                    }
                } finally {
                    mMuxer.release();
                }
            }
            if (mSampleCount > 0) {
                publishToGallery(context);
            }
        } catch (IOException | RuntimeException e) {
            throw new VideoException("Video not saved: " + e.getMessage());
        } finally {
            // Only the pre-Q file in Movies stays; the cache copy on Q is always deleted, also
            // after it was copied.
            if (!mFileInGallery) {
                mFile.delete();
            }
        }
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * The upper end of the H.264 encoder's bitrate range in bits per second, or Integer.MAX_VALUE
     * when there is no encoder to ask.
     */
    public static int getMaxBitrate() {
        List<MediaCodecInfo> encoders = getEncoders();
        if (encoders.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return encoders.get(0).getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getBitrateRange().getUpper();
    }

    public static List<String> getCodecNameList() {
        List<String> names = new ArrayList<>();
        for (MediaCodecInfo info : getEncoders()) {
            names.add(info.getName());
        }
        return names;
    }

    /**
     * The H.264 encoders in the order the system ranks them.
     */
    private static List<MediaCodecInfo> getEncoders() {
        List<MediaCodecInfo> encoders = new ArrayList<>();
        // REGULAR_CODECS lists only codecs usable for regular playback and recording.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        encoders.add(info);
                    }
                }
            }
        }
        return encoders;
    }

    private long getPresentationTimeUs(int frame) {
        // Multiplied as long before dividing, so large frame numbers don't overflow; e.g. at 30
        // fps frame 1 is 33333 us and frame 30 is 1,000,000 us.
        return frame * 1000000L / mFramesPerSecond;
    }

    private int dequeueInputBuffer() throws VideoException {
        for (int wait = 0; wait < MAX_WAITS; wait++) {
            // Each attempt blocks up to TIMEOUT_US.
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                return index;
            }
            // Input buffers come back as output is taken.
            drain(false);
        }
        throw new VideoException("The video encoder stopped responding.");
    }

    /**
     * Writes one plane (0 = Y, 1 = U, 2 = V; U and V at half resolution) of BT.601 limited-range
     * YUV from mPixels; chroma is taken from the top-left pixel of each 2 x 2 block.
     */
    private void writePlane(ByteBuffer buffer, int offset, int rowStride, int pixelStride, int plane) {
        int shift = (plane == 0) ? 0 : 1;
        for (int y = 0; y < mHeight >> shift; y++) {
            for (int x = 0; x < mWidth >> shift; x++) {
                // Chroma planes sample the top-left pixel of each 2 x 2 block (x and y are doubled
                // back).
                int color = mPixels[(y << shift) * mWidth + (x << shift)];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // Integer coefficients scaled by 256, with 128 added for rounding: white gives Y
                // 235 and U = V 128, black gives Y 16.
                int value = (plane == 0) ? ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16
                        : (plane == 1) ? ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128
                        : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                // The strides place each sample, covering padded rows and interleaved chroma such
                // as a pixel stride of 2.
                buffer.put(offset + y * rowStride + x * pixelStride, (byte) value);
            }
        }
    }

    /**
     * Moves encoded output into the muxer: what is ready now, or with endOfStream everything up to
     * the end-of-stream buffer.
     */
    private void drain(boolean endOfStream) throws VideoException {
        int waits = 0;
        while (true) {
            // Without end of stream this only polls, so encodeFrame never blocks on output.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index >= 0) {
                // The wait count restarts with each output buffer, so MAX_WAITS limits a stall,
                // not the length of the video.
                waits = 0;
                // Codec config data (SPS/PPS) reaches the muxer through the output format.
                if (mBufferInfo.size > 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    if (mSampleCount == 0) {
                        // The track is added and the muxer started at the first real sample, once
                        // the output format is known; a muxer takes tracks only before start.
                        mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                        mMuxer.start();
                    }
                    ByteBuffer data = mCodec.getOutputBuffer(index);
                    // Restricts the buffer to this sample's bytes.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                    mSampleCount++;
                }
                // Every dequeued buffer, config data too, goes back, or the codec runs out of
                // output buffers.
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                if (++waits >= MAX_WAITS) {
                    throw new VideoException("The video encoder stopped responding.");
                }
            }
            // INFO_OUTPUT_FORMAT_CHANGED: the format is read when the first sample is written.
        }
    }

    /**
     * As ImageSaveShare does for images: MediaStore with Movies as relative path on Android Q and
     * later, otherwise the file in Movies plus a media-scan broadcast.
     */
    private void publishToGallery(Context context) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mFileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            // A null URI or stream fails requireNonNull; stopEncoding reports that as "Video not
            // saved".
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            try (InputStream inputStream = new FileInputStream(mFile);
                 OutputStream outputStream = Objects.requireNonNull(resolver.openOutputStream(Objects.requireNonNull(videoUri)))) {
                byte[] buffer = new byte[65536];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } else {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(mFile));
            context.sendBroadcast(mediaScanIntent);
            // Marks the file in Movies as the gallery's, so stopEncoding keeps it.
            mFileInGallery = true;
        }
    }
}
