// Helper of the stand-ins for the native image libraries (com.font.personalfont, com.founder.jni): reads and writes 8-bit, non-interlaced PNG files.
package com.font.personalfont;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public final class PngImage {
    private static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    public final int width, height;
    /** ARGB, row by row. */
    public final int[] pixels;

    public PngImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static PngImage read(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] sig = new byte[8];
            in.readFully(sig);
            if (!Arrays.equals(sig, SIGNATURE)) throw new IOException("not a PNG");
            int w = 0, h = 0, depth = 0, type = -1;
            int[] palette = new int[256];
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            while (true) {
                int len = in.readInt();
                byte[] tag = new byte[4], data = new byte[len];
                in.readFully(tag);
                in.readFully(data);
                CRC32 crc = new CRC32();
                crc.update(tag);
                crc.update(data);
                if ((int) crc.getValue() != in.readInt()) throw new IOException("bad CRC");
                String t = new String(tag, "ISO-8859-1");
                if (t.equals("IHDR")) {
                    w = be(data, 0);
                    h = be(data, 4);
                    depth = data[8];
                    type = data[9];
                    if (depth != 8 || data[12] != 0 || w <= 0 || h <= 0) throw new IOException("unsupported PNG");
                } else if (t.equals("PLTE")) {
                    for (int i = 0; i < len / 3; i++) palette[i] = 0xFF000000 | (data[i * 3] & 255) << 16 | (data[i * 3 + 1] & 255) << 8 | (data[i * 3 + 2] & 255);
                } else if (t.equals("tRNS") && type == 3) {
                    for (int i = 0; i < len; i++) palette[i] = (palette[i] & 0xFFFFFF) | (data[i] & 255) << 24;
                } else if (t.equals("IDAT")) {
                    idat.write(data);
                } else if (t.equals("IEND")) {
                    break;
                }
            }
            int channels = type == 0 ? 1 : type == 2 ? 3 : type == 3 ? 1 : type == 4 ? 2 : type == 6 ? 4 : 0;
            if (channels == 0) throw new IOException("unsupported colour type");
            int stride = w * channels;
            byte[] raw = new byte[(stride + 1) * h];
            Inflater inf = new Inflater();
            inf.setInput(idat.toByteArray());
            try {
                int n = 0;
                while (n < raw.length && !inf.finished()) {
                    int r = inf.inflate(raw, n, raw.length - n);
                    if (r == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                    n += r;
                }
                if (n < raw.length) throw new IOException("short image data");
            } catch (java.util.zip.DataFormatException e) {
                throw new IOException(e);
            } finally {
                inf.end();
            }
            byte[] prev = new byte[stride], cur = new byte[stride];
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                int f = raw[y * (stride + 1)];
                System.arraycopy(raw, y * (stride + 1) + 1, cur, 0, stride);
                for (int i = 0; i < stride; i++) {
                    int a = i >= channels ? cur[i - channels] & 255 : 0, b = prev[i] & 255, c = i >= channels ? prev[i - channels] & 255 : 0;
                    int p = f == 1 ? a : f == 2 ? b : f == 3 ? (a + b) / 2 : f == 4 ? paeth(a, b, c) : 0;
                    cur[i] = (byte) (cur[i] + p);
                }
                for (int x = 0; x < w; x++) {
                    int o = x * channels, g = cur[o] & 255;
                    px[y * w + x] = type == 0 ? 0xFF000000 | g * 0x010101
                            : type == 2 ? 0xFF000000 | g << 16 | (cur[o + 1] & 255) << 8 | (cur[o + 2] & 255)
                            : type == 3 ? palette[g]
                            : type == 4 ? (cur[o + 1] & 255) << 24 | g * 0x010101
                            : (cur[o + 3] & 255) << 24 | g << 16 | (cur[o + 1] & 255) << 8 | (cur[o + 2] & 255);
                }
                byte[] t = prev;
                prev = cur;
                cur = t;
            }
            return new PngImage(w, h, px);
        }
    }

    /** Writes 8-bit grey (one byte a pixel). */
    public static void writeGray(String path, int w, int h, byte[] gray) throws IOException {
        write(path, w, h, 0, gray, null);
    }

    /** Writes 8-bit palette indices with the palette's alpha in a tRNS chunk. */
    public static void writePalette(String path, int w, int h, byte[] index, int[] palette) throws IOException {
        write(path, w, h, 3, index, palette);
    }

    private static void write(String path, int w, int h, int type, byte[] samples, int[] palette) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            for (int y = 0; y < h; y++) {
                // Every row gets filter type 0 (none), which is still valid PNG but compresses
                // worse than choosing a filter per row.
                z.write(0);
                // samples must hold at least w * h bytes, one per pixel, row by row, or this write
                // throws.
                z.write(samples, y * w, w);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.write(SIGNATURE);
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            new DataOutputStream(hdr).writeInt(w);
            new DataOutputStream(hdr).writeInt(h);
            hdr.write(new byte[]{8, (byte) type, 0, 0, 0});
            chunk(out, "IHDR", hdr.toByteArray());
            // The tRNS chunk is written with one alpha per palette entry even when every entry is
            // opaque.
            if (palette != null) {
                byte[] plte = new byte[palette.length * 3], trns = new byte[palette.length];
                for (int i = 0; i < palette.length; i++) {
                    plte[i * 3] = (byte) (palette[i] >> 16);
                    plte[i * 3 + 1] = (byte) (palette[i] >> 8);
                    plte[i * 3 + 2] = (byte) palette[i];
                    trns[i] = (byte) (palette[i] >>> 24);
                }
                chunk(out, "PLTE", plte);
                chunk(out, "tRNS", trns);
            }
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
        }
    }

    private static void chunk(DataOutputStream out, String tag, byte[] data) throws IOException {
        byte[] t = tag.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static int be(byte[] d, int o) {
        return (d[o] & 255) << 24 | (d[o + 1] & 255) << 16 | (d[o + 2] & 255) << 8 | (d[o + 3] & 255);
    }

    private static int paeth(int a, int b, int c) {
        int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
        return pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
    }

    /** Luma of an ARGB pixel composed over white. */
    public static int grayOverWhite(int argb) {
        int a = argb >>> 24, l = (((argb >> 16) & 255) * 299 + ((argb >> 8) & 255) * 587 + (argb & 255) * 114) / 1000;
        return (l * a + 255 * (255 - a)) / 255;
    }

    /** Black where a pixel is darker than the mean of the (2r+1)² window around it by more than c; white elsewhere. */
    public static byte[] adaptiveThreshold(int[] gray, int w, int h, int r, int c) {
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += gray[y * w + x];
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                out[y * w + x] = (byte) (gray[y * w + x] * (long) (x1 - x0) * (y1 - y0) < (s - (long) c * (x1 - x0) * (y1 - y0)) ? 0 : 255);
            }
        }
        return out;
    }
}
