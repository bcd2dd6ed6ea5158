// Stand-in for the native library behind com.font.personalfont.PersonalFontNativePng, in plain Java: adaptive threshold of a PNG.
package com.font.personalfont;

public class PersonalFontNativePng {
    /** Writes the picture as black ink on white paper (8-bit grey PNG); 1 on success, else 0. */
    public static int PNGFileAdaptiveThreshold(String in, String out) {
        try {
            PngImage img = PngImage.read(in);
            int[] gray = new int[img.pixels.length];
            for (int i = 0; i < gray.length; i++) gray[i] = PngImage.grayOverWhite(img.pixels[i]);
            int r = Math.max(4, Math.min(img.width, img.height) / 16);
            PngImage.writeGray(out, img.width, img.height, PngImage.adaptiveThreshold(gray, img.width, img.height, r, 10));
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
