/*
 * Clips its children's drawing to a circle whose centre and radius are pushed in through
 * updateReveal, and stops clipping once that circle covers the whole view.
 */
package com.zenvato.circularrevealcompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts content in a circular clip.
 */
public class CircularRevealCompatLayout extends FrameLayout {

  private final Path clipPath = new Path();
  private float centerX;
  private float centerY;
  private float radius;
  private boolean clipEnabled;

  public CircularRevealCompatLayout(Context context) {
    this(context, null);
  }

  public CircularRevealCompatLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircularRevealCompatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // When clipping is disabled or no path has been set yet, children draw with no clip.
    if (!clipEnabled || clipPath.isEmpty()) {
      super.dispatchDraw(canvas);
      return;
    }

    canvas.save();
    canvas.clipPath(clipPath);
    super.dispatchDraw(canvas);
    canvas.restore();
  }

  public void updateReveal(float centerX, float centerY, float radius) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
    float w = getWidth() - centerX;
    float h = getHeight() - centerY;
    // Clip only while the circle does not yet cover the farthest corner
    float distance = Math.max(centerX * centerX, w * w) + Math.max(centerY * centerY, h * h);
    // The squared distance to the farthest corner is compared with the squared radius: in a
    // 100x100 view with centre (20,30), that distance is 80²+70² = 11300, so a radius of 107
    // (11449) turns clipping off.
    clipEnabled = distance > radius * radius;
    clipPath.reset();
    clipPath.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
    clipPath.close();
    invalidate();
  }

  public float getRadius() {
    return clipEnabled ? radius : -1f;
  }

  public void setEnableClip(boolean clipEnabled) {
    // Changes only the flag; the path stays as it is and nothing is redrawn until the next
    // invalidate.
    this.clipEnabled = clipEnabled;
  }
}
