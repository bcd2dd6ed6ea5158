/*
 * Concrete title-bar binding that maps the root and the divider, clears the root's tag and
 * schedules one rebind. It has no variables or observed fields, so setVariable and onFieldChange
 * return false and executeBindings only resets the dirty flags to zero.
 */
package com.dalnezo.makefont.databinding;

import android.view.View;

import com.dalnezo.makefont.R;

public class BoutiqueTitleBindingImpl extends BoutiqueTitleBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // divider fills slot 1 of the bindings array, and slot 0 is always the root.
        sViewsWithIds.put(R.id.divider, 1);
    }
    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 0x1 before anything
     * reads it.
     */
    private long mDirtyFlags = -1L;

    public BoutiqueTitleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root plus divider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private BoutiqueTitleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.view.View) bindings[1]
            );
        this.titleLayout.setTag(null);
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
        // Reads under the same lock the writers take, so a flag set on another thread is seen
        // here.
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
            // Reading and zeroing the flags in one locked step means a flag set after this point
            // triggers a later pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
