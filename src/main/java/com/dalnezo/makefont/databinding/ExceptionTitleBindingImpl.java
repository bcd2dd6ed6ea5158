/*
 * Maps the titled error layout into four slots and passes three of them to
 * ExceptionTitleBaseBinding, keeping slot 1, a RelativeLayout, as a private field. Like the other
 * bindings here that have no variables, it marks itself dirty in the constructor, and
 * executeBindings only clears the flags.
 */
package com.dalnezo.makefont.databinding;

import android.view.View;

import com.dalnezo.makefont.R;

public class ExceptionTitleBindingImpl extends ExceptionTitleBaseBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The ids fill slots 2 and 3; slot 1 is left for a view with no id, which the constructor
        // reads as mboundView1.
        sViewsWithIds.put(R.id.title_layout, 2);
        sViewsWithIds.put(R.id.layout_exception, 3);
    }
    private long mDirtyFlags = -1L;
    private final android.widget.RelativeLayout mboundView1;

    public ExceptionTitleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots in index order: the root, mboundView1, title_layout and layout_exception.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ExceptionTitleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        // Both views this class keeps for itself, the root and mboundView1, have their tags
        // cleared.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
