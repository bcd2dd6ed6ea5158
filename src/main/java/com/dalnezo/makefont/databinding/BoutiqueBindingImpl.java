/*
 * Fills the boutique binding from a seven-slot view array and keeps nothing to update afterwards.
 * The constructor maps the views, clears the root's tag, records this binding on the root and
 * calls invalidateAll, which sets a dirty bit and requests a rebind. executeBindings then only
 * clears that bit, since no variables exist.
 */
package com.dalnezo.makefont.databinding;

import android.view.View;

import com.dalnezo.makefont.R;

public class BoutiqueBindingImpl extends BoutiqueBaseBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each id's value is its slot in the bindings array, with slot 0 reserved for the root;
        // for example rl_title_white lands in slot 2 and becomes titleWhite.
        sViewsWithIds.put(R.id.rv_boutique, 1);
        sViewsWithIds.put(R.id.rl_title_white, 2);
        sViewsWithIds.put(R.id.title_boutique_back_white, 3);
        sViewsWithIds.put(R.id.rl_title_black, 4);
        sViewsWithIds.put(R.id.title_boutique_back_black, 5);
        sViewsWithIds.put(R.id.view_main_mine_divide, 6);
    }
    private long mDirtyFlags = -1L;

    public BoutiqueBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus the six ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private BoutiqueBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.jcodecraeer.xrecyclerview.XRecyclerView) bindings[1]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.view.View) bindings[6]
            );
        // The field already holds bindings[0], so its tag can be cleared right after super
        // returns.
        this.rootLayout.setTag(null);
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
        // No layout variables exist, so each id is reported as not set.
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
