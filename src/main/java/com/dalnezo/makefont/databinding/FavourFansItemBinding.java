/*
 * Binds one row of the favourite/fans list by copying fields of a FavouriteOrFansListItem into the
 * row's views, passing the raw strings through formatting and state-lookup methods on a
 * FavorFansAdapter presenter. setItem and setPresenter store a variable, set its dirty bit and
 * request a rebind. executeBindings then snapshots and clears the bits and rewrites only the views
 * those bits reach. The counts, signature and follow state depend on both variables, while the
 * avatar, name and buttons row depend on the item alone.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.personal.FavorFansAdapter;

public class FavourFansItemBinding extends FavouriteItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the three id-carrying views that have no binding expressions the fixed slots 9, 10 and
     * 11 of the 12-slot bindings array; slots 0 to 8 hold the bound views that the private
     * constructor casts.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_favor_fans, 9);
        sViewsWithIds.put(R.id.fl_portrait, 10);
        sViewsWithIds.put(R.id.item_fans_and_favor_divider, 11);
    }

    // bit 0: presenter changed, bit 1: item changed, bit 2: invalidate all
    private long mDirtyFlags;
    private final ConstraintLayout rootLayout2;

    public FavourFansItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 12-element array, with the top ConstraintLayout in slot 0, and
        // passes it to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FavourFansItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[9], (FrameLayout) bindings[10], (ImageView) bindings[7], (CircleImageView) bindings[1], (View) bindings[11], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[5], (LinearLayout) bindings[6], (TextView) bindings[8], (TextView) bindings[2]);
        // The -1 is replaced by 4 when invalidateAll runs at the end of this constructor; the
        // bound views' tags are cleared so they no longer carry data-binding markers.
        this.mDirtyFlags = -1;
        this.badgeIcon.setTag(null);
        this.avatar.setTag(null);
        this.nameText.setTag(null);
        this.descText.setTag(null);
        this.countText.setTag(null);
        this.buttonsLayout.setTag(null);
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.followText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 4 instead of OR-ing it in, which replaces any pending presenter or item
            // bits; 4 falls inside both the 7 and 6 masks in executeBindings, so every view is
            // rewritten.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setPresenter(FavorFansAdapter variable) {
        this.presenter = variable;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setItem(FavouriteOrFansListItem variable) {
        this.item = variable;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns false for any id other than item or presenter, so a caller can tell the layout
        // does not use that variable; a value of the wrong type throws ClassCastException at the
        // cast.
        if (com.dalnezo.makefont.BR.item == variableId) {
            setItem((FavouriteOrFansListItem) variable);
        } else if (com.dalnezo.makefont.BR.presenter == variableId) {
            setPresenter((FavorFansAdapter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change inside the item shows only after the
        // item is set again or invalidateAll runs.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock, so a setter called while views are being
        // written sets fresh bits and requests another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FavorFansAdapter presenter = this.presenter;
        FavouriteOrFansListItem item = this.item;
        // Example: setItem alone gives dirtyFlags 2, so 2 & 7 = 2 enters this block, and 2 & 6 = 2
        // also refreshes the avatar, name and buttons row.
        long presenterOrItemFlags = dirtyFlags & 7;
        String fansCountText;
        int stateColor;
        String stateText;
        String userSignText;
        int userSignVisibility;
        String userImg;
        String fontCountText;
        String userName;
        int buttonsVisibility;
        Drawable stateDrawable;
        if (presenterOrItemFlags != 0) {
            String fansCount;
            String state;
            String userSign;
            String fontCount;
            if (item != null) {
                fansCount = item.fensi_count;
                state = item.state;
                userSign = item.user_sign;
                fontCount = item.ziku_count;
            } else {
                fontCount = null;
                state = null;
                userSign = null;
                fansCount = null;
            }
            // Without a presenter, every derived text is null and the color is 0, so the row shows
            // no counts, signature or state even when the item has values.
            if (presenter != null) {
                fansCountText = presenter.formatNumber(fansCount);
                stateColor = presenter.getStateColor(state);
                stateDrawable = presenter.getStateIcon(state);
                stateText = presenter.getStateLabel(state);
                userSignText = presenter.cleanSignature(userSign);
                fontCountText = presenter.formatCount(fontCount);
            } else {
                fontCountText = null;
                fansCountText = null;
                stateText = null;
                userSignText = null;
                stateColor = 0;
                stateDrawable = null;
            }
            boolean userSignEmpty = TextUtils.isEmpty(userSignText);
            if (presenterOrItemFlags != 0) {
                if (userSignEmpty) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE, so a null or empty cleaned signature hides
            // countText.
            userSignVisibility = userSignEmpty ? 8 : 0;
            // Only the item and invalidate-all bits get through; after setPresenter alone, 1 & 6 =
            // 0, so the avatar, name and buttons row keep their current values.
            long itemFlags = dirtyFlags & 6;
            if (itemFlags != 0) {
                String userId;
                if (item != null) {
                    userImg = item.user_img;
                    userName = item.user_name;
                    userId = item.user_id;
                } else {
                    userName = null;
                    userImg = null;
                    userId = null;
                }
                // the buttons are hidden on the current user's own entry
                boolean isCurrentUser;
                try {
                    // parseInt throws NumberFormatException for a null or non-numeric user_id,
                    // which is treated as another user and leaves the buttons row visible.
                    isCurrentUser = Integer.parseInt(userId) == UserInfo.getInstance().getUserId();
                } catch (NumberFormatException e) {
                    isCurrentUser = false;
                }
                if (itemFlags != 0) {
                    if (isCurrentUser) {
                        dirtyFlags |= 16;
                    } else {
                        dirtyFlags |= 8;
                    }
                }
                buttonsVisibility = isCurrentUser ? 8 : 0;
            } else {
                buttonsVisibility = 0;
                userImg = null;
                userName = null;
            }
        } else {
            stateDrawable = null;
            fontCountText = null;
            userSignVisibility = 0;
            fansCountText = null;
            buttonsVisibility = 0;
            userImg = null;
            userName = null;
            stateText = null;
            userSignText = null;
            stateColor = 0;
        }
        // Views are filled by position, not by name: nameText shows the formatted fans count,
        // descText the font count, countText the signature, and followText the state label and
        // color.
        if ((dirtyFlags & 7) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.badgeIcon, stateDrawable);
            TextViewBindingAdapter.setText(this.nameText, fansCountText);
            TextViewBindingAdapter.setText(this.descText, fontCountText);
            TextViewBindingAdapter.setText(this.countText, userSignText);
            this.countText.setVisibility(userSignVisibility);
            TextViewBindingAdapter.setText(this.followText, stateText);
            this.followText.setTextColor(stateColor);
        }
        if ((dirtyFlags & 6) != 0) {
            // The avatar loads from user_img with the default owner avatar drawable as
            // placeholder, and statusText receives the user name.
            ImageLoadUtils.displayImageWithPlaceholder(this.avatar, userImg, getDrawableFromResource(this.avatar, R.drawable.font_owner_avatar_default));
            this.buttonsLayout.setVisibility(buttonsVisibility);
            TextViewBindingAdapter.setText(this.statusText, userName);
        }
    }
}
