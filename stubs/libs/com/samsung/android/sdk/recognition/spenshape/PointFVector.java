// Stand-in for the Samsung S Pen shape recognition engine (PointFVector: a handle to a native value).
package com.samsung.android.sdk.recognition.spenshape;

public class PointFVector {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected PointFVector(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(PointFVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0L && swigCMemOwn) RecognitionEngineJNI.free(swigCPtr);
        swigCMemOwn = false;
        swigCPtr = 0L;
    }
}
