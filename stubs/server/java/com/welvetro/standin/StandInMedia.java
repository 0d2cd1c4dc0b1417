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
     * The same tone as {@link #toneWav} in an MP4 file: one audio track of little-endian PCM
     * ('sowt'), which Media3's Mp4Extractor reads as raw audio, so it also needs no device decoder.
     * For players that take only MP4 or HLS URLs.
     */
    static byte[] toneMp4(int toneHz, int seconds) {
        byte[] wav = toneWav(toneHz, seconds);
        int samples = (wav.length - 44) / 2;
        byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isom"), ascii("mp41"));
        int moovSize = moov(samples, 0).length;
        byte[] moov = moov(samples, ftyp.length + moovSize + 8);
        byte[] pcm = new byte[samples * 2];
        System.arraycopy(wav, 44, pcm, 0, pcm.length);
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        mp4.write(ftyp, 0, ftyp.length);
        mp4.write(moov, 0, moov.length);
        byte[] mdat = box("mdat", pcm);
        mp4.write(mdat, 0, mdat.length);
        return mp4.toByteArray();
    }

    private static byte[] moov(int samples, int dataOffset) {
        byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0),
                int32(0), int32(0), int32(0x40000000));
        int millis = (int) (samples * 1000L / SAMPLE_RATE);
        byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(millis), int32(0x10000),
                int16(0x100), new byte[10], matrix, new byte[24], int32(2));
        byte[] tkhd = box("tkhd", int32(7), int32(0), int32(0), int32(1), int32(0), int32(millis), new byte[8],
                int16(0), int16(0), int16(0x100), int16(0), matrix, int32(0), int32(0));
        byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(SAMPLE_RATE), int32(samples), int16(0x55c4), int16(0));
        byte[] hdlr = box("hdlr", int32(0), int32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
        byte[] sowt = box("sowt", new byte[6], int16(1), int16(0), int16(0), int32(0), int16(1), int16(16),
                int16(0), int16(0), int32(SAMPLE_RATE << 16));
        byte[] stbl = box("stbl",
                box("stsd", int32(0), int32(1), sowt),
                box("stts", int32(0), int32(1), int32(samples), int32(1)),
                box("stsc", int32(0), int32(1), int32(1), int32(samples), int32(1)),
                box("stsz", int32(0), int32(2), int32(samples)),
                box("stco", int32(0), int32(1), int32(dataOffset)));
        byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));
        byte[] minf = box("minf", box("smhd", int32(0), int32(0)), dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(8 + body.length), ascii(type), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static byte[] int16(int value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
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
