/*
 * Turns a raw PCM recording into a playable WAV file. It writes a 44-byte little-endian RIFF
 * header sized from the PCM file's length, then copies the samples behind it in bufferSize chunks.
 * The format fields come from the constructor, so they must match how the PCM was recorded.
 */
package com.example.lingo.main.nui;

import android.media.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Wraps raw PCM in a RIFF/WAVE header. */
public class PcmToWavUtil {
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private final int bufferSize;

    public PcmToWavUtil(int sampleRate, int channels, int audioFormat, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        // Any encoding other than 8-bit is written as 16-bit samples.
        this.bitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        // A zero, negative or small size becomes 1024 bytes, so the copy buffer is never empty.
        this.bufferSize = Math.max(bufferSize, 1024);
    }

    /** Writes outFile from inFile; deletePcm removes inFile after. */
    public boolean pcmToWav(String inFile, String outFile, boolean deletePcm) {
        File pcm = new File(inFile);
        byte[] buffer = new byte[bufferSize];
        try (FileInputStream in = new FileInputStream(pcm); FileOutputStream out = new FileOutputStream(outFile)) {
            out.write(header(pcm.length()));
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read or write failure the output may be left partly written, and inFile is
            // kept.
            return false;
        }
        if (deletePcm) {
            pcm.delete();
        }
        return true;
    }

    private byte[] header(long dataLength) {
        // Example: 16000 Hz, 1 channel and 16 bits give 32000 bytes per second, and a block align
        // of 2 at offset 32.
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        putInt(h, 4, dataLength + 36);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);                       // size of the fmt chunk
        putShort(h, 20, 1);                      // PCM
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void put(byte[] h, int at, String text) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] h, int at, long value) {
        // Writes the low four bytes, least significant first as WAV needs; higher bits of the long
        // are dropped.
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (value >> (8 * i));
    }

    private static void putShort(byte[] h, int at, int value) {
        h[at] = (byte) value;
        h[at + 1] = (byte) (value >> 8);
    }
}
