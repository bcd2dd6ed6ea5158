// Stand-in for the native library behind com.font.personalfont.PersonalFontNative, in plain Java: PNG checks and 32 to 8 bit conversion.
package com.font.personalfont;

import java.util.HashMap;
import java.util.Map;

public class PersonalFontNative {
    /** 1 when the file is a readable PNG of at least one pixel, else 0. */
    public static int DetectPNG(String path) {
        try {
            PngImage img = PngImage.read(path);
            return img.width > 0 && img.height > 0 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Converts a 32-bit PNG to an 8-bit palette PNG keeping transparency; 1 on success, else 0. */
    public static int Cvt32TransTo8Trans(String src, String dst) {
        try {
            PngImage img = PngImage.read(src);
            Map<Integer, Integer> colours = new HashMap<>();
            for (int p : img.pixels) {
                if (colours.size() > 256) break;
                if (!colours.containsKey(p)) colours.put(p, colours.size());
            }
            boolean exact = colours.size() <= 256;
            int[] palette = new int[exact ? colours.size() : 256];
            if (exact) {
                for (Map.Entry<Integer, Integer> e : colours.entrySet()) palette[e.getValue()] = e.getKey();
            } else {
                for (int i = 0; i < 256; i++) palette[i] = (i & 15) * 17 << 24 | ((i >> 4) * 17) * 0x010101;
            }
            byte[] index = new byte[img.pixels.length];
            for (int i = 0; i < index.length; i++) {
                int p = img.pixels[i];
                if (exact) {
                    index[i] = (byte) (int) colours.get(p);
                } else {
                    int l = ((p >> 16 & 255) * 299 + (p >> 8 & 255) * 587 + (p & 255) * 114) / 1000;
                    index[i] = (byte) ((l + 8) / 17 << 4 | ((p >>> 24) + 8) / 17);
                }
            }
            PngImage.writePalette(dst, img.width, img.height, index, palette);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
