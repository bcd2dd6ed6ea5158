// Stand-in for constraint-layout 2's MotionLayout (no android.support build of it is served): a ConstraintLayout
// whose transition between its start and end states is a progress from 0 to 1.
package android.support.constraint.motion;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class MotionLayout extends ConstraintLayout {
    private float progress;
    private boolean interactionEnabled = true;

    public MotionLayout(Context context) { super(context); }

    public MotionLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getProgress() { return progress; }

    public void setInteractionEnabled(boolean enabled) { interactionEnabled = enabled; }

    public void transitionToEnd() { progress = 1f; }

    public void transitionToStart() { progress = 0f; }
}
