/*
 * Decodes a raw H.264 stream with a MediaCodec decoder into separate Y, U and V byte arrays. The
 * constructor fixes the frame size, precomputes the plane lengths, then configures and starts the
 * decoder. decodeH264Frame is called repeatedly, each call feeding at most one input chunk and
 * draining at most one decoded frame, and release comes last. A frame is copied out only when its
 * decoded size is exactly width*height*3/2 bytes.
 */
package com.torralia.viewer.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 裸H264流解码
 */

public class AvcDecoder {

    private static final String H264_MIME = "video/avc";

    private int videoWidth;
    private int videoHeight;
    /**
     * Color format passed to configure below.
     */
    private int supportColorFormat = 21;
    private MediaCodec videoDecoder = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int yLen, uvLen;
    private int yuvLen;

    public AvcDecoder(int videoWidth, int videoHeight) throws IOException {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Luma is one byte per pixel, and each chroma plane is a quarter of that under 4:2:0
        // subsampling; for 640x480, yLen is 307200, uvLen 76800 and yuvLen 460800.
        this.yLen = videoWidth * videoHeight;
        this.uvLen = this.yLen / 4;
        this.yuvLen = videoWidth * videoHeight * 3 / 2;

        // 结果不使用，解码器仍按默认的颜色格式配置
        getSupportColorFormat();

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(H264_MIME, videoWidth,  videoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, supportColorFormat);

        videoDecoder = MediaCodec.createDecoderByType(H264_MIME);
        // With no output surface, decoded frames come back in ByteBuffers that decodeH264Frame
        // copies out.
        videoDecoder.configure(mediaFormat, null, null, 0);
        videoDecoder.start();
    }

    /**
     * Returns yuvLen when a whole frame was copied, else 0 (no frame ready yet, size mismatch or
     * exception); output can lag input by several calls. yData needs room for yLen bytes, uData
     * and vData for uvLen, and yuvSize for 2 ints.
     */
    public int decodeH264Frame(byte[] streamData, int streamDataLen, long timestamp, byte[] yData, byte[] uData, byte[] vData, int[] yuvSize) {

        // 200 ms in microseconds, applied to both the input and the output wait, so one call can
        // block for about 0.4 s.
        int timeoutUs = 200000;
        int ret = 0;

        try {

            // A length of zero or less skips input, so the caller can drain pending frames without
            // feeding new data.
            int inputBufferID = streamDataLen > 0 ? videoDecoder.dequeueInputBuffer(timeoutUs) : -1;
            if (inputBufferID >= 0) {
                ByteBuffer[] inputBuffers = videoDecoder.getInputBuffers();
                ByteBuffer buffer = inputBuffers[inputBufferID];
                if (streamDataLen > 0) {
                    buffer.put(streamData, 0, streamDataLen);
                    // 送去解码
                    videoDecoder.queueInputBuffer(inputBufferID, 0, streamDataLen, timestamp, 0);
                }
            }

            // 从解码器中获取解码好的数据
            int decodeOutIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
            // Negative indexes (timeout or format and buffer change notices) fall through with ret
            // left at 0.
            if (decodeOutIndex >= 0) {
                ByteBuffer[] outputBuffers = videoDecoder.getOutputBuffers();
                ByteBuffer buffer = outputBuffers[decodeOutIndex];
                //size等于yuvLen,说明解码成功，否则，解码数据出错，不会保存
                if (bufferInfo.size == (yuvLen)) {
                    //写入y帧数据
                    buffer.get(yData, 0, yLen);
                    //一个uv字节一个uv字节交错的，存的时候需要分开存
                    for (int i = 0; i < uvLen; i++) {
                        // After the bulk luma read, relative gets continue from yLen; each pair is
                        // taken as U then V and split across the two planes.
                        uData[i] = buffer.get();
                        vData[i] = buffer.get();
                    }
                    ret = bufferInfo.size;
                    yuvSize[0] = videoWidth; //告知是当前帧的宽度
                    yuvSize[1] = videoHeight; //告知是当前帧的高度
                }
                // Released whether or not the frame was copied, so the decoder gets its output
                // buffer back.
                videoDecoder.releaseOutputBuffer(decodeOutIndex, false);
            }
        } catch (Exception e) {
            // Errors, including calls made after release, are reported the same way as no frame.
            ret = 0;
        }
        return ret;
    }

    /**
     * The null check makes repeated calls no-ops.
     */
    public void release() {
        if (videoDecoder != null) {
            videoDecoder.stop();
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    /**
     * Scans the H.264 decoder's advertised color formats in order and returns the first that
     * matches one of the six YUV 4:2:0 cases, or -1 if none does.
     */
    private int getSupportColorFormat() {
        MediaCodecInfo mediacodecInfo = findCodecInfo();
        MediaCodecInfo.CodecCapabilities capa = mediacodecInfo.getCapabilitiesForType(H264_MIME);
        int supportColorFormat = -1;
        int[] colorFormats = capa.colorFormats; //全部支持的颜色格式
        int colorFormatCnt = colorFormats.length;
        int format;

        for (int i = 0; i < colorFormatCnt; ++i) {
            format = colorFormats[i];
            switch (format) {
                //YUV420，planar，Y连续,U紧接着Y后面，V紧接着U后面
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    supportColorFormat = format;
                    break;
                //YUV420，packed planar
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    supportColorFormat = format;
                    break;
                //YUV420，semi-planar，Y连续，VU或UV交替
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    supportColorFormat = format;
                    break;
                //YUV420，packed semi-planar
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    supportColorFormat = format;
                    break;
                //NV12格式，Y连续,后面跟着一个交叉的U和V(UVUV),先U后V
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    supportColorFormat = format;
                    break;
                //高通的YUV420 semi-planar格式
                case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                    supportColorFormat = format;
                    break;
                // continue skips the outer break so the scan moves on; every matching case reaches
                // that break and ends the loop.
                default:
                    continue;
            }
            break;
        }
        return supportColorFormat;
    }

    //获取支持H264的解码器
    private MediaCodecInfo findCodecInfo() {
        // Picks the first non-encoder in MediaCodecList order that lists video/avc, ignoring case,
        // or null if there is none; isFound stops the outer loop once the inner loop breaks.
        MediaCodecInfo codecInfo = null;
        int numCodecs = MediaCodecList.getCodecCount();
        boolean isFound = false;

        for (int i = 0; i < numCodecs && !isFound; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(H264_MIME)) {
                    codecInfo = info;
                    isFound = true;
                    break;
                }
            }
        }

        return codecInfo;
    }

}
