/*
 * Holds a 3x3 matrix as nine floats in android.graphics.Matrix index order. getValues and copy
 * return independent arrays and objects. invert treats the matrix as scale plus translation only,
 * dropping skew and perspective.
 */
package com.dalnezo.makefont.product.image.crop;

import android.graphics.Matrix;

public class Matrix3 {

  private float[] values = new float[9];

  public Matrix3() {
    super();
  }

  public Matrix3(float[] values) {
    this();
    
    setValues(values);
  }

  /**
   * Copies values.length entries, so a shorter array leaves the remaining entries unchanged.
   */
  public void setValues(float[] values) {
    int length = values.length;

    for (int i = 0; i < length; i++) {
      this.values[i] = values[i];
    }
  }

  public float[] getValues() {
    float[] values = new float[9];
    
    System.arraycopy(this.values, 0, values, 0, 9);

    return values;
  }
  
  public Matrix3 copy () {
    return new Matrix3(getValues());
  }
  
  public Matrix3 invert () {
    float[] values = copy().getValues();
    
    float scaleX = values[Matrix.MSCALE_X];
    float scaleY = values[Matrix.MSCALE_Y];
    
    values[Matrix.MSCALE_X] = 1.0f / scaleX;
    values[Matrix.MSKEW_X] = 0.0f;
    // Inverting x' = s·x + t gives x = x'/s - t/s; with a scale of 2 and a translation of 10, the
    // result has a scale of 0.5 and a translation of -5.
    values[Matrix.MTRANS_X] = (this.values[Matrix.MTRANS_X] / scaleX) * -1.0f;
    
    values[Matrix.MSKEW_Y] = 0.0f;
    values[Matrix.MSCALE_Y] = 1.0f / scaleY;
    values[Matrix.MTRANS_Y] = (this.values[Matrix.MTRANS_Y] / scaleY) * -1.0f;
    
    values[Matrix.MPERSP_0] = 0.0f;
    values[Matrix.MPERSP_1] = 0.0f;
    values[Matrix.MPERSP_2] = 1.0f;
    
    return new Matrix3(values);
  }
}
