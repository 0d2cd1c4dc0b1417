/*
 * Stand-in for the program's servers (support domain, control and middleware, and the image and
 * stream hosts they name): used only by tests, never shipped. This part makes the media the
 * stand-in serves: one-colour PNG images and short WAV tones, both built in code.
 */
package com.welvetro.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Media of the stand-in server. Images are plain PNGs of one colour, written byte by byte (zlib
 * from java.util.zip), so no AWT is needed. Streams are WAV files (PCM, 16 bit, mono, 8 kHz) of a
 * sine tone: Media3 plays them with its WavExtractor and raw PCM needs no device decoder, which an
 * HLS or MP4 stream would.
 */
final class StandInMedia {

    static final int SAMPLE_RATE = 8000;

    private StandInMedia() {
    }

    /**
     * A PNG of width x height pixels, all of the colour rgb (0xRRGGBB).
     */
    static byte[] solidPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream zip = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
            byte[] row = new byte[1 + width * 3];
            // Filter byte 0 (none), then the pixels of the row.
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                zip.write(row);
            }
            zip.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(8);   // bit depth
            header.write(2);   // colour type: RGB
            header.write(0);   // compression
            header.write(0);   // filter
            header.write(0);   // no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            writeChunk(png, "IHDR", header.toByteArray());
            writeChunk(png, "IDAT", raw.toByteArray());
            writeChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A WAV file holding a sine tone of toneHz for the given seconds, with short fades so that it
     * starts and ends without a click.
     */
    static byte[] toneWav(int toneHz, int seconds) {
        int samples = SAMPLE_RATE * Math.max(1, seconds);
        int dataSize = samples * 2;
        ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + dataSize);
        writeAscii(wav, "RIFF");
        writeIntLE(wav, 36 + dataSize);
        writeAscii(wav, "WAVE");
        writeAscii(wav, "fmt ");
        writeIntLE(wav, 16);
        writeShortLE(wav, 1);                 // PCM
        writeShortLE(wav, 1);                 // mono
        writeIntLE(wav, SAMPLE_RATE);
        writeIntLE(wav, SAMPLE_RATE * 2);     // byte rate
        writeShortLE(wav, 2);                 // block align
        writeShortLE(wav, 16);                // bits per sample
        writeAscii(wav, "data");
        writeIntLE(wav, dataSize);
        int fade = SAMPLE_RATE / 50;
        for (int i = 0; i < samples; i++) {
            double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double value = Math.sin(2 * Math.PI * toneHz * i / SAMPLE_RATE) * 0.3 * gain;
            writeShortLE(wav, (int) Math.round(value * Short.MAX_VALUE));
        }
        return wav.toByteArray();
    }

    /**
     * "#rrggbb" (or "rrggbb") to 0xRRGGBB.
     */
    static int parseColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return Integer.parseInt(hex, 16) & 0xffffff;
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void writeIntLE(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    private static void writeShortLE(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
