/*
 * Wraps a long handle to a connector object that has a type, a begin point, an end point and a
 * list of bend points. Public constructors get the handle from a RecognitionEngineJNI factory call
 * and mark it owned. Getters pass the handle and this wrapper to RecognitionEngineJNI, then wrap
 * each result in a new owning PointF or PointFVector, or map the returned int through
 * ConnectorType.swigToEnum. delete, which finalize also runs, releases an owned handle at most
 * once and leaves it 0.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ConnectorInfo {
  /**
   * True only while this wrapper must release the handle; the protected constructor lets a caller
   * pass false for a handle owned elsewhere.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  protected ConnectorInfo(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to handle 0, so a null argument reaches RecognitionEngineJNI as 0 instead
   * of throwing here.
   */
  protected static long getCPtr(ConnectorInfo obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so an explicit call and finalize cannot both release the handle; ownership is
   * cleared before the release call, so a repeat call skips it.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        RecognitionEngineJNI.delete_ConnectorInfo(this.swigCPtr);
      } 
      this.swigCPtr = 0L;
    } 
  }
  
  public enum ConnectorType {
    ConnectorType_None, ConnectorType_Straight, ConnectorType_RightAngled, ConnectorType_TypesCount;
    
    private final int swigValue;
    
    /**
     * Constants built without an argument take the shared counter and advance it, so None is 0,
     * Straight 1, RightAngled 2 and TypesCount 3.
     */
    ConnectorType() {
      this.swigValue = SwigNext.next++;
    }
    
    ConnectorType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue + 1;
    }
    
    ConnectorType(ConnectorType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue + 1;
    }
    
    public final int swigValue() {
      return this.swigValue;
    }
    
    /**
     * Tries the constant at index swigValue first, then scans all constants; a value such as -1 or
     * 4 throws IllegalArgumentException.
     */
    public static ConnectorType swigToEnum(int swigValue) {
      ConnectorType[] connectorTypes = (ConnectorType[])ConnectorType.class.getEnumConstants();
      if (swigValue < connectorTypes.length && swigValue >= 0 && (connectorTypes[swigValue]).swigValue == swigValue)
        return connectorTypes[swigValue]; 
      for (ConnectorType connectorType : connectorTypes) {
        if (connectorType.swigValue == swigValue)
          return connectorType; 
      } 
      throw new IllegalArgumentException("No enum " + ConnectorType.class + " with value " + swigValue);
    }
    
    private static class SwigNext {
      private static int next = 0;
    }
  }
  
  public ConnectorInfo() {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_0(), true);
  }
  
  public ConnectorInfo(PointF beginPoint, PointF endPoint) {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_1(PointF.getCPtr(beginPoint), beginPoint, PointF.getCPtr(endPoint), endPoint), true);
  }
  
  public ConnectorInfo(ConnectorType connectorType, PointF beginPoint, PointF endPoint, PointFVector bendPoints) {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_2(connectorType.swigValue(), PointF.getCPtr(beginPoint), beginPoint, PointF.getCPtr(endPoint), endPoint, PointFVector.getCPtr(bendPoints), bendPoints), true);
  }
  
  public ConnectorInfo(ConnectorInfo other) {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_3(getCPtr(other), other), true);
  }
  
  public ConnectorType getConnectorType() {
    return ConnectorType.swigToEnum(RecognitionEngineJNI.ConnectorInfo_getConnectorType(this.swigCPtr, this));
  }
  
  public PointF getBeginPoint() {
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getBeginPoint(this.swigCPtr, this), true);
  }
  
  public PointF getEndPoint() {
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getEndPoint(this.swigCPtr, this), true);
  }
  
  public PointFVector getBendPoints() {
    return new PointFVector(RecognitionEngineJNI.ConnectorInfo_getBendPoints(this.swigCPtr, this), true);
  }
}
