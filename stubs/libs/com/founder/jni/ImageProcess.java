// Stand-in for the native library behind com.founder.jni.ImageProcess, in plain Java: finds a photographed template page and cuts it into character cells.
// The page, in the (rotated) NV21 frame: three solid dark square markers at its top-left, top-right and bottom-left corners; a Code 39 barcode
// (*, 10 characters of 0-9A-V, *) on the line joining the two top markers' centres; 16 writing cells in 4 rows of 4 filling the parallelogram
// the markers span (u from top-left to top-right, v from top-left to bottom-left), between v = 0.1 and v = 0.9.
package com.founder.jni;

import com.font.personalfont.PngImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageProcess {
    private static final String CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ*";
    private static final int[] CODE39_WIDE = {0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, 0x109, 0x049, 0x148,
            0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, 0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
            0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x094};
    private static final int CELL_SIZE = 500, COLUMNS = 4, ROWS = 4;

    /**
     * Looks for the page in an NV21 frame of width x height. Fills points with the three marker centres (x, y pairs), bar with the
     * barcode's centre and code with its characters (ASCII), leaving them untouched when not found. Returns the frame's sharpness
     * (variance of the Laplacian of the luma).
     */
    public static int isDataEligible(byte[] yuv, int width, int height, int[] points, int[] bar, byte[] code) {
        double sum = 0, sq = 0;
        int n = 0;
        for (int y = 1; y < height - 1; y += 2) {
            for (int x = 1; x < width - 1; x += 2) {
                int i = y * width + x;
                int lap = (yuv[i - 1] & 255) + (yuv[i + 1] & 255) + (yuv[i - width] & 255) + (yuv[i + width] & 255) - 4 * (yuv[i] & 255);
                sum += lap;
                sq += (double) lap * lap;
                n++;
            }
        }
        int sharpness = n == 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, sq / n - (sum / n) * (sum / n));
        int[][] markers = findMarkers(yuv, width, height, otsu(yuv, width * height));
        if (markers == null) return sharpness;
        for (int i = 0; i < 3; i++) {
            points[i * 2] = markers[i][0];
            points[i * 2 + 1] = markers[i][1];
        }
        int[] tl = corner(points, 1, 1), tr = corner(points, -1, 1);
        for (int d = 0; d <= 6; d++) {
            int off = (d % 2 == 0 ? 1 : -1) * ((d + 1) / 2);
            String text = readCode39(yuv, width, height, tl[0], tl[1] + off, tr[0], tr[1] + off, bar);
            if (text != null) {
                for (int i = 0; i < code.length; i++) code[i] = i < text.length() ? (byte) text.charAt(i) : 0;
                break;
            }
        }
        return sharpness;
    }

    /**
     * Cuts the cells of the page whose markers are in points. For each i with codes[i] != -1 it writes cell i as black ink on white
     * (8-bit grey PNG, CELL_SIZE square) to outDir + codes[i] + ".png" and sets failed[i] to -1; a cell with no ink (or all ink)
     * sets failed[i] to codes[i]. Returns 0, or -1 when the markers or the folder are missing.
     */
    public static int imageProcess(byte[] yuv, int width, int height, int[] codes, int[] failed, String outDir, int[] points) {
        for (int i = 0; i < 6; i++) if (points[i] < 0) return -1;
        File dir = new File(outDir);
        if (!dir.isDirectory() && !dir.mkdirs()) return -1;
        int[] tl = corner(points, 1, 1), tr = corner(points, -1, 1), bl = corner(points, 1, -1);
        int threshold = otsu(yuv, width * height);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == -1) continue;
            failed[i] = codes[i];
            if (i >= COLUMNS * ROWS) continue;
            double u0 = (i % COLUMNS + 0.1) / COLUMNS, u1 = (i % COLUMNS + 0.9) / COLUMNS;
            double v0 = 0.1 + 0.8 * (i / COLUMNS + 0.1) / ROWS, v1 = 0.1 + 0.8 * (i / COLUMNS + 0.9) / ROWS;
            byte[] cell = new byte[CELL_SIZE * CELL_SIZE];
            int ink = 0;
            for (int oy = 0; oy < CELL_SIZE; oy++) {
                double v = v0 + (v1 - v0) * (oy + 0.5) / CELL_SIZE;
                for (int ox = 0; ox < CELL_SIZE; ox++) {
                    double u = u0 + (u1 - u0) * (ox + 0.5) / CELL_SIZE;
                    double x = tl[0] + u * (tr[0] - tl[0]) + v * (bl[0] - tl[0]), y = tl[1] + u * (tr[1] - tl[1]) + v * (bl[1] - tl[1]);
                    boolean dark = sample(yuv, width, height, x, y) < threshold;
                    cell[oy * CELL_SIZE + ox] = (byte) (dark ? 0 : 255);
                    if (dark) ink++;
                }
            }
            if (ink < cell.length / 500 || ink > cell.length * 3 / 5) continue;
            try {
                PngImage.writeGray(new File(dir, codes[i] + ".png").getPath(), CELL_SIZE, CELL_SIZE, cell);
                failed[i] = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /** The marker maximising sx*x + sy*y with the other axis weighed against it: (1,1) top-left, (-1,1) top-right, (1,-1) bottom-left. */
    private static int[] corner(int[] p, int sx, int sy) {
        int best = 0;
        for (int i = 1; i < 3; i++) {
            long a = sx == sy ? -(p[i * 2] + p[i * 2 + 1]) : sx < 0 ? p[i * 2] - p[i * 2 + 1] : p[i * 2 + 1] - p[i * 2];
            long b = sx == sy ? -(p[best * 2] + p[best * 2 + 1]) : sx < 0 ? p[best * 2] - p[best * 2 + 1] : p[best * 2 + 1] - p[best * 2];
            if (a > b) best = i;
        }
        return new int[]{p[best * 2], p[best * 2 + 1]};
    }

    private static int otsu(byte[] luma, int n) {
        int[] hist = new int[256];
        for (int i = 0; i < n; i++) hist[luma[i] & 255]++;
        double total = 0;
        for (int i = 0; i < 256; i++) total += (double) i * hist[i];
        double sumB = 0, best = -1;
        int wB = 0, t = 128;
        for (int i = 0; i < 256; i++) {
            wB += hist[i];
            if (wB == 0 || wB == n) continue;
            sumB += (double) i * hist[i];
            double mB = sumB / wB, mF = (total - sumB) / (n - wB), between = (double) wB * (n - wB) * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                t = i + 1;
            }
        }
        return t;
    }

    private static int sample(byte[] luma, int w, int h, double x, double y) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        if (x0 < 0 || y0 < 0 || x0 >= w - 1 || y0 >= h - 1) return 255;
        double fx = x - x0, fy = y - y0;
        int i = y0 * w + x0;
        double top = (luma[i] & 255) * (1 - fx) + (luma[i + 1] & 255) * fx, bottom = (luma[i + w] & 255) * (1 - fx) + (luma[i + w + 1] & 255) * fx;
        return (int) (top * (1 - fy) + bottom * fy);
    }

    /** Square, solidly filled dark blobs of about the same size: the three largest, or null. */
    private static int[][] findMarkers(byte[] luma, int w, int h, int threshold) {
        int step = Math.max(1, Math.min(w, h) / 400), gw = w / step, gh = h / step;
        boolean[] dark = new boolean[gw * gh], seen = new boolean[gw * gh];
        for (int y = 0; y < gh; y++) for (int x = 0; x < gw; x++) dark[y * gw + x] = (luma[y * step * w + x * step] & 255) < threshold;
        List<int[]> blobs = new ArrayList<>();
        int[] stack = new int[gw * gh];
        for (int start = 0; start < dark.length; start++) {
            if (!dark[start] || seen[start]) continue;
            int sp = 0, count = 0, minX = gw, minY = gh, maxX = 0, maxY = 0;
            long sx = 0, sy = 0;
            stack[sp++] = start;
            seen[start] = true;
            while (sp > 0) {
                int p = stack[--sp], x = p % gw, y = p / gw;
                count++;
                sx += x;
                sy += y;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, y > 0 ? p - gw : -1, y < gh - 1 ? p + gw : -1};
                for (int q : next) {
                    if (q >= 0 && dark[q] && !seen[q]) {
                        seen[q] = true;
                        stack[sp++] = q;
                    }
                }
            }
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            if (bw >= 4 && bh >= 4 && bw * 4 <= bh * 5 && bh * 4 <= bw * 5 && count * 100 >= bw * bh * 85 && Math.max(bw, bh) * 4 <= Math.min(gw, gh)) {
                blobs.add(new int[]{(int) (sx * step / count), (int) (sy * step / count), count});
            }
        }
        blobs.sort((a, b) -> b[2] - a[2]);
        if (blobs.size() < 3 || blobs.get(2)[2] * 2 < blobs.get(0)[2]) return null;
        return new int[][]{blobs.get(0), blobs.get(1), blobs.get(2)};
    }

    /** Reads a Code 39 symbol between the two top markers along the line (x0,y0)-(x1,y1); its data characters, or null. */
    private static String readCode39(byte[] luma, int w, int h, int x0, int y0, int x1, int y1, int[] bar) {
        int len = (int) Math.hypot(x1 - x0, y1 - y0);
        if (len < 20) return null;
        int[] line = new int[len];
        int min = 255, max = 0;
        for (int i = 0; i < len; i++) {
            line[i] = sample(luma, w, h, x0 + (x1 - x0) * (double) i / len, y0 + (y1 - y0) * (double) i / len);
            min = Math.min(min, line[i]);
            max = Math.max(max, line[i]);
        }
        int t = (min + max) / 2;
        List<int[]> runs = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            boolean d = line[i] < t;
            if (!runs.isEmpty() && (runs.get(runs.size() - 1)[0] == 1) == d) runs.get(runs.size() - 1)[1]++;
            else runs.add(new int[]{d ? 1 : 0, 1, i});
        }
        int first = 0, last = runs.size() - 1;
        while (first <= last && runs.get(first)[0] == 1) first++;
        while (first <= last && runs.get(last)[0] == 1) last--;
        first++;
        last--;
        int count = last - first + 1;
        if (count < 19 || (count + 1) % 10 != 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < (count + 1) / 10; c++) {
            int[] widths = new int[9];
            for (int k = 0; k < 9; k++) widths[k] = runs.get(first + c * 10 + k)[1];
            int[] sorted = widths.clone();
            java.util.Arrays.sort(sorted);
            int pattern = 0;
            for (int k = 0; k < 9; k++) if (widths[k] >= sorted[6] && sorted[6] > sorted[5]) pattern |= 1 << (8 - k);
            int idx = -1;
            for (int k = 0; k < CODE39_WIDE.length; k++) if (CODE39_WIDE[k] == pattern) idx = k;
            if (idx < 0) return null;
            sb.append(CODE39.charAt(idx));
        }
        String s = sb.toString();
        if (s.length() < 3 || s.charAt(0) != '*' || s.charAt(s.length() - 1) != '*' || s.substring(1, s.length() - 1).indexOf('*') >= 0) return null;
        double mid = (runs.get(first)[2] + runs.get(last)[2] + runs.get(last)[1]) / 2.0 / len;
        bar[0] = (int) (x0 + (x1 - x0) * mid);
        bar[1] = (int) (y0 + (y1 - y0) * mid);
        return s.substring(1, s.length() - 1);
    }
}
