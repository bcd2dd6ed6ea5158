/*
 * Wraps a long handle to a shape path that has a Type, a PathSegmentVector of segments, bounds and
 * an angle. Constructors take an owned handle from RecognitionEngineJNI. Getters hand over this
 * handle and wrap the results in new owning PathSegmentVector and RectF objects, or map the
 * returned int through Type.swigToEnum. delete, which finalize also runs, releases an owned handle
 * once and zeroes it, so any later call passes handle 0.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapePath
{
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected ShapePath(long cPtr, boolean cMemoryOwn)
    {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to handle 0, so a null argument to the copy constructor, swap or equals
     * reaches RecognitionEngineJNI as 0 instead of failing here.
     */
    protected static long getCPtr(ShapePath obj)
    {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    public synchronized void delete()
    {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapePath(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapePath()
    {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_0(), true);
    }

    public ShapePath(Type type, PathSegmentVector path, float angle)
    {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_1(type.swigValue(), PathSegmentVector.getCPtr(path), path, angle), true);
    }

    public ShapePath(ShapePath other)
    {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_2(getCPtr(other), other), true);
    }

    /**
     * Passes both handles to RecognitionEngineJNI; each wrapper keeps its own handle field and
     * ownership flag unchanged.
     */
    public void swap(ShapePath other)
    {
        RecognitionEngineJNI.ShapePath_swap(this.swigCPtr, this, getCPtr(other), other);
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) and hash-based collections
     * still compare wrappers by identity.
     */
    public boolean equals(ShapePath other)
    {
        return RecognitionEngineJNI.ShapePath_equals(this.swigCPtr, this, getCPtr(other), other);
    }

    public Type getType()
    {
        return Type.swigToEnum(RecognitionEngineJNI.ShapePath_getType(this.swigCPtr, this));
    }

    public String getTypeString()
    {
        return RecognitionEngineJNI.ShapePath_getTypeString(this.swigCPtr, this);
    }

    /**
     * Each call returns a new wrapper marked as owner of the returned handle, so its own delete or
     * finalize releases it apart from this path.
     */
    public PathSegmentVector getPathSegments()
    {
        return new PathSegmentVector(RecognitionEngineJNI.ShapePath_getPathSegments(this.swigCPtr, this), true);
    }

    public RectF getBounds()
    {
        return new RectF(RecognitionEngineJNI.ShapePath_getBounds(this.swigCPtr, this), true);
    }

    public float getAngleOfShape()
    {
        return RecognitionEngineJNI.ShapePath_getAngleOfShape(this.swigCPtr, this);
    }

    public static enum Type
    {
        Type_Unknown, Type_Line, Type_Arrow, Type_DoubleArrow, Type_IsoscelesTriangle, Type_RightTriangle, Type_Rectangle, Type_Parallelogram, Type_IsoscelesTrapezoid, Type_Diamond, Type_RegularPentagon, 
        Type_RegularHexagon, Type_Star4, Type_Star5, Type_LShape, Type_Cross, Type_Ellipse, Type_Moon, Type_Donut, Type_Heart, Type_BlockArrow, Type_BlockDoubleArrow, 
        Type_NotchedArrow, Type_RightPentagon, Type_Chevron, Type_RightTrapezoid, Type_RectCallout, Type_OvalCallout, Type_ShapeCount;

        private final int swigValue;

        /**
         * Every constant uses this constructor, so values equal ordinals from Type_Unknown 0 to
         * Type_ShapeCount 28, and swigToEnum finds each valid value by index.
         */
        Type() {
            this.swigValue = SwigNext.next++;
        }
        Type(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = (swigValue + 1);
        }
        Type(Type swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = (this.swigValue + 1);
        }
        public final int swigValue() {
            return this.swigValue;
        }

        public static Type swigToEnum(int swigValue) {
            Type[] types = (Type[])Type.class.getEnumConstants();
            if ((swigValue < types.length) && (swigValue >= 0) && (types[swigValue].swigValue == swigValue))
            {
                return types[swigValue];
            }
            for (Type swigEnum : types) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + Type.class + " with value " + swigValue);
        }

        /**
         * Holds the next value to assign; an enum constructor may not read the enum's own
         * non-constant static fields, so the counter sits in this nested class.
         */
        @SuppressWarnings("unused") 
        private static class SwigNext
        {
            private static int next = 0;
        }
    }
}
