/*
 * Lists recognised shape categories, each with an int code returned by swigValue(), and maps a
 * code back to its constant with swigToEnum.
 */
package com.samsung.android.sdk.recognition.spenshape;

public enum ShapeType
{
    /**
     * ShapeType_Unknown fixes its code at 0 and sets the counter to 1; every later constant
     * numbers on from there, ten per row, so ShapeType_Circle is 1, ShapeType_Pentagram is 50 and
     * ShapeType_ShapesCount is 100.
     */
    ShapeType_Unknown(0), ShapeType_Circle, ShapeType_Ellipse, ShapeType_Rect, ShapeType_Star4, ShapeType_Star5, ShapeType_Star6, ShapeType_Cross, ShapeType_LShape, ShapeType_Chevron, 
    ShapeType_Hexagon, ShapeType_Elongated_Hexagon, ShapeType_Triangle, ShapeType_Parallelogram, ShapeType_Line, ShapeType_Arc, ShapeType_Angle, ShapeType_CubicBezierCurve, ShapeType_Arrow, ShapeType_DoubleArrow, 
    ShapeType_LeftArrow, ShapeType_LeftRightArrow, ShapeType_ConcaveArrow, ShapeType_Moon, ShapeType_Diamond, ShapeType_Square, ShapeType_Trapezium, ShapeType_Isosceles_Trapezium, ShapeType_RightAngled_Trapezium, ShapeType_Pentagon, 
    ShapeType_Pentagon_Equilateral, ShapeType_ConcaveFlag, ShapeType_Heptagon, ShapeType_SandGlass, ShapeType_Triangle_Equilateral, ShapeType_Triangle_Isosceles, ShapeType_Triangle_RightAngled, ShapeType_Triangle_RightAngled_Isosceles, ShapeType_Table, ShapeType_SmileHappy, 
    ShapeType_SmileSad, ShapeType_SmileDisappointed, ShapeType_SmileSurprised, ShapeType_SmileConfused, ShapeType_PieChart, ShapeType_ChartAxis, ShapeType_Radical, ShapeType_Summation, ShapeType_Integral, ShapeType_Sigma, 
    ShapeType_Pentagram, ShapeType_Hexagram, ShapeType_Infinity, ShapeType_Heart, ShapeType_Pie, ShapeType_Chord, ShapeType_LeftBrace, ShapeType_RightBrace, ShapeType_Cone, ShapeType_Sphere, 
    ShapeType_Ellipsoid, ShapeType_Tetrahedron, ShapeType_ColumnChart, ShapeType_BarChart, ShapeType_PyramidChartVertical, ShapeType_PyramidChartHorizontal, ShapeType_LineChart, ShapeType_Cylinder, ShapeType_Cube, ShapeType_LeftSquareBracket, 
    ShapeType_RightSquareBracket, ShapeType_FlowchartTerminator, ShapeType_CheckItem, ShapeType_ColumnUpDirection, ShapeType_ColumnDownDirection, ShapeType_Envelope, ShapeType_BulletItem, ShapeType_FlowchartPredefinedProcess, ShapeType_TetrahedronTopView, ShapeType_MarkItem, 
    ShapeType_RectCallout, ShapeType_FlowchartStoredData, ShapeType_TriangularPrism, ShapeType_Donut, ShapeType_FlowchartDelay, ShapeType_Tick, ShapeType_NoSymbol, ShapeType_ArrowCallout, ShapeType_QuadArrow, ShapeType_LeftRightTopArrow, 
    ShapeType_OvalCallout, ShapeType_BentArrow, ShapeType_Quadrilateral, ShapeType_NotchArrow, ShapeType_TriangularPrismTopView, ShapeType_HalfCircle, ShapeType_RectCallout_Fusion, ShapeType_OvalCallout_Fusion, ShapeType_LeftArrow_Fusion, ShapeType_LeftRightArrow_Fusion, 
    ShapeType_ShapesCount;

    private final int swigValue;

    ShapeType() {
        this.swigValue = SwigNext.next++;
    }
    /**
     * Sets the code explicitly and restarts the counter just after it, so the constants declared
     * next continue from this value.
     */
    ShapeType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = (swigValue + 1);
    }
    /**
     * Copies another constant's code, giving two constants the same value, and continues the
     * counter after it.
     */
    ShapeType(ShapeType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = (this.swigValue + 1);
    }
    public final int swigValue() {
        return this.swigValue;
    }

    /**
     * Index lookup works when a code equals its ordinal, as it does for every constant here;
     * otherwise the loop returns the first constant with that code, and a code outside 0 to 100,
     * such as -1 or 101, throws IllegalArgumentException.
     */
    public static ShapeType swigToEnum(int swigValue) {
        ShapeType[] shapeTypes = (ShapeType[])ShapeType.class.getEnumConstants();
        if ((swigValue < shapeTypes.length) && (swigValue >= 0) && (shapeTypes[swigValue].swigValue == swigValue))
        {
            return shapeTypes[swigValue];
        }
        for (ShapeType swigEnum : shapeTypes) {
            if (swigEnum.swigValue == swigValue) {
                return swigEnum;
            }
        }
        throw new IllegalArgumentException("No enum " + ShapeType.class + " with value " + swigValue);
    }

    /**
     * Holds the next code to assign; an enum constructor may not read the enum's own non-constant
     * static fields, so the counter sits in this nested class, which is initialised when the first
     * constant is built.
     */
    @SuppressWarnings("unused") 
    private static class SwigNext
    {
        private static int next = 0;
    }
}
