// Stand-in for the Samsung S Pen shape recognition engine's native side (RecognitionEngineJNI): a Java heap of the native values, addressed by handle.
package com.samsung.android.sdk.recognition.spenshape;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each handle here is a key into a Java map rather than a native pointer, and values are kept as
 * Java arrays and lists. Every getter allocates a new handle holding a copy, which stays in the
 * map until free is called.
 */
class RecognitionEngineJNI {
    private static final Map<Long, Object> heap = new ConcurrentHashMap<>();
    private static final AtomicLong next = new AtomicLong(1);

    static long alloc(Object value) {
        long p = next.getAndIncrement();
        heap.put(p, value);
        return p;
    }

    static Object get(long p) {
        return heap.get(p);
    }

    static void free(long p) {
        heap.remove(p);
    }

    private static float[] point(Object v) {
        return v instanceof float[] ? ((float[]) v).clone() : new float[2];
    }

    @SuppressWarnings("unchecked")
    private static List<float[]> points(Object v) {
        List<float[]> copy = new ArrayList<>();
        if (v instanceof List) for (float[] f : (List<float[]>) v) copy.add(f.clone());
        return copy;
    }

    private static Object[] obj(long p) {
        return (Object[]) heap.get(p);
    }

    // ConnectorInfo: {type, begin, end, bends}
    static void delete_ConnectorInfo(long p) {
        free(p);
    }

    static long new_ConnectorInfo__SWIG_0() {
        return alloc(new Object[]{0, new float[2], new float[2], new ArrayList<float[]>()});
    }

    static long new_ConnectorInfo__SWIG_1(long b, PointF begin, long e, PointF end) {
        return alloc(new Object[]{1, point(get(b)), point(get(e)), new ArrayList<float[]>()});
    }

    static long new_ConnectorInfo__SWIG_2(int type, long b, PointF begin, long e, PointF end, long v, PointFVector bends) {
        return alloc(new Object[]{type, point(get(b)), point(get(e)), points(get(v))});
    }

    static long new_ConnectorInfo__SWIG_3(long p, ConnectorInfo other) {
        Object[] o = obj(p);
        return alloc(new Object[]{o[0], point(o[1]), point(o[2]), points(o[3])});
    }

    static int ConnectorInfo_getConnectorType(long p, ConnectorInfo self) {
        return (Integer) obj(p)[0];
    }

    static long ConnectorInfo_getBeginPoint(long p, ConnectorInfo self) {
        return alloc(point(obj(p)[1]));
    }

    static long ConnectorInfo_getEndPoint(long p, ConnectorInfo self) {
        return alloc(point(obj(p)[2]));
    }

    static long ConnectorInfo_getBendPoints(long p, ConnectorInfo self) {
        return alloc(points(obj(p)[3]));
    }

    // ShapePath: {type, segment points, angle}
    static void delete_ShapePath(long p) {
        free(p);
    }

    static long new_ShapePath__SWIG_0() {
        return alloc(new Object[]{0, new ArrayList<float[]>(), 0f});
    }

    static long new_ShapePath__SWIG_1(int type, long v, PathSegmentVector path, float angle) {
        return alloc(new Object[]{type, points(get(v)), angle});
    }

    static long new_ShapePath__SWIG_2(long p, ShapePath other) {
        Object[] o = obj(p);
        return alloc(new Object[]{o[0], points(o[1]), o[2]});
    }

    static void ShapePath_swap(long p, ShapePath self, long q, ShapePath other) {
        Object a = heap.get(p);
        heap.put(p, heap.get(q));
        heap.put(q, a);
    }

    static boolean ShapePath_equals(long p, ShapePath self, long q, ShapePath other) {
        Object[] a = obj(p), b = obj(q);
        if (b == null || !a[0].equals(b[0]) || !a[2].equals(b[2])) return false;
        List<float[]> la = points(a[1]), lb = points(b[1]);
        if (la.size() != lb.size()) return false;
        for (int i = 0; i < la.size(); i++) if (!java.util.Arrays.equals(la.get(i), lb.get(i))) return false;
        return true;
    }

    static int ShapePath_getType(long p, ShapePath self) {
        return (Integer) obj(p)[0];
    }

    static String ShapePath_getTypeString(long p, ShapePath self) {
        return ShapePath.Type.swigToEnum(ShapePath_getType(p, self)).name().substring("Type_".length());
    }

    static long ShapePath_getPathSegments(long p, ShapePath self) {
        return alloc(points(obj(p)[1]));
    }

    static long ShapePath_getBounds(long p, ShapePath self) {
        float[] r = {0, 0, 0, 0};
        List<float[]> pts = points(obj(p)[1]);
        for (int i = 0; i < pts.size(); i++) {
            float x = pts.get(i)[0], y = pts.get(i)[1];
            if (i == 0) r = new float[]{x, y, x, y};
            r = new float[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
        }
        return alloc(r);
    }

    static float ShapePath_getAngleOfShape(long p, ShapePath self) {
        return (Float) obj(p)[2];
    }
}
