/*
 * A bottom panel for choosing the typeface, size and horizontal gravity of a target TextView,
 * shown just above the soft keyboard. attachTo adds the view to the activity's decor view and
 * starts a KeyboardHeightObserver whose height reports drive the panel. When the keyboard opens,
 * the panel is placed over its top and the activity content slides up so the text's bottom is not
 * covered. When the keyboard closes, the panel hides unless the change-typeface button has briefly
 * disabled that. Text edits schedule a relocation, and OffsetAnimator animates every content move.
 * setTypefaceData builds a pager with one TypefacePagerFragment per group, and picks come back
 * through ItemSelectCallback to apply a font or to ask the SoftInputEventListener for one.
 */
package com.dalnezo.makefont.settings.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commview.PagerSlidingTabStrip;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.settings.typeface.TypefacePagerFragment;

public class TypefaceSoftInputView extends FrameLayout implements View.OnClickListener {

    private FragmentActivity activity;
    private InputMethodManager inputMethodManager;
    private KeyboardHeightObserver keyboardObserver;
    private RelocateContentRunnable relocateRunnable;
    private OffsetAnimator offsetAnimator;

    /**
     * The panel starts this many pixels above the keyboard's top and is keyboard height plus this
     * tall, so this strip sits above the keyboard.
     */
    private int panelMargin;
    private View contentView;
    private TextView targetText;
    /**
     * True from a positive height report until the next non-positive one; only the change from
     * hidden to visible places the panel.
     */
    private boolean keyboardVisible;
    private boolean panelShown;
    /**
     * Last positive keyboard height, reused by RelocateContentRunnable between observer reports.
     */
    private int keyboardHeight;
    /**
     * Panel height applied when it turns visible: keyboard height plus panelMargin.
     */
    private int viewHeight;
    /**
     * Panel top in pixels; translateContent stops the content's bottom from rising above it, so it
     * must be set before content moves.
     */
    private int panelY;
    /**
     * While false, a keyboard-closed report leaves the panel showing.
     */
    private boolean keyboardHideEnabled;

    private SparseIntArray gravityIcons;
    /**
     * Filled with pixel sizes below; nextFontSize and updateIcons compare them by exact equality
     * with getTextSize, so the text size must come from this array for cycling to work.
     * fontSizeIcons is indexed in parallel.
     */
    private float[] fontSizes;
    private int[] fontSizeIcons;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageView gravityIcon;
    private ImageView sizeIcon;
    private SoftInputEventListener softInputListener;
    private TypefaceAdapter adapter;

    public TypefaceSoftInputView(Context context) {
        super(context);
        initViews();
    }

    public TypefaceSoftInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TypefaceSoftInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Stays hidden until the first keyboard opening places it.
        setVisibility(INVISIBLE);
        keyboardHideEnabled = true;
        float density = getResources().getDisplayMetrics().density;
        // 40 dp in pixels, e.g. density 3 gives 120.
        panelMargin = (int) (density * 40);
        inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        gravityIcons = new SparseIntArray();
        // Keys are the values getHorizontalGravity can return, so a lookup miss yields 0 and
        // leaves the icon unchanged.
        gravityIcons.put(Gravity.START, R.drawable.ic_text_gravity_left);
        gravityIcons.put(Gravity.CENTER_HORIZONTAL, R.drawable.ic_text_gravity_center);
        gravityIcons.put(Gravity.END, R.drawable.ic_text_gravity_right);

        // Converted from sp to px, e.g. 18 sp at a scale of 3 becomes 54 px.
        fontSizes = new float[] {16, 18, 20, 22};
        for (int i = 0; i < fontSizes.length; i++) {
            fontSizes[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizes[i],
                    getResources().getDisplayMetrics());
        }
        fontSizeIcons = new int[]{
                R.drawable.ic_font_size_black_1,
                R.drawable.ic_font_size_black_2,
                R.drawable.ic_font_size_black_3,
                R.drawable.ic_font_size_black_4,
        };

        View view = inflate(getContext(), R.layout.view_typeface_soft_input, this);

        ImageView imgChangeTypeface = view.findViewById(R.id.iv_change_typeface);
        sizeIcon = view.findViewById(R.id.iv_change_size);
        gravityIcon = view.findViewById(R.id.iv_change_gravity);
        ImageView imgClose = view.findViewById(R.id.iv_close);

        viewPager = view.findViewById(R.id.view_pager);
        tabStrip = view.findViewById(R.id.view_tab_strip);

        imgChangeTypeface.setOnClickListener(this);
        sizeIcon.setOnClickListener(this);
        gravityIcon.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    /**
     * Null arguments are ignored. Later calls replace the activity and target, but the view is
     * added and observers are set up only the first time, while it has no parent.
     */
    public void attachTo(FragmentActivity activity, TextView targetText) {
        if (activity == null || targetText == null) {
            return;
        }
        this.activity = activity;
        this.targetText = targetText;

        contentView = activity.findViewById(android.R.id.content);
        // Starts at the second size, 18 sp, so the first tap on the size button moves to 20 sp.
        targetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes[1]);

        if (getParent() == null) {
            ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
            container.addView(this);
            setupKeyboardListeners();
        }
    }

    /**
     * Applies the selected item's font and jumps, without animation, to its group; data with null
     * groups changes nothing.
     */
    public void setTypefaceData(TypefaceData typefaceData) {
        if (typefaceData == null || typefaceData.groups == null) {
            return;
        }
        adapter = new TypefaceAdapter(typefaceData);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        MainMyFontsWrittenItem selectedItem = typefaceData.getSelectedItem();
        setTypefaceToView(selectedItem);

        int selectedGroupPosition = typefaceData.getSelectedGroupIndex();
        viewPager.setCurrentItem(selectedGroupPosition,false);
    }

    /**
     * Tries the cache by id, then the file at the local path, then the default face; the listener
     * is told of the item even when the default was used.
     */
    private void setTypefaceToView(MainMyFontsWrittenItem item) {
        if (item == null) {
            return;
        }
        Typeface typeface = TypefaceCache.getTypefaceById(getContext(), item.getZiku_id());
        if (typeface == null) {
            typeface = TypefaceCache.loadTypefaceFromFile(item.getLocalPath());
        }
        if (typeface != null) {
            targetText.setTypeface(typeface);
        } else {
            targetText.setTypeface(Typeface.DEFAULT);
        }
        if (softInputListener != null) {
            softInputListener.onTypefaceChanged(item);
        }
    }

    public void setSoftInputEventListener(SoftInputEventListener softInputListener) {
        this.softInputListener = softInputListener;
    }

    /**
     * Forwards the item to the fragment of its group; does nothing before setTypefaceData has
     * built the adapter.
     */
    public void selectItem(MainMyFontsWrittenItem item) {
        if (adapter != null) {
            adapter.forwardItemToFragment(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_typeface:
                // hide keyboard without hide panel
                keyboardHideEnabled = false;
                hideKeyboard();
                // For 800 ms a keyboard-closed report keeps the panel up, because the observer
                // calls hidePanel only while this flag is true; panelShown stays true, so the next
                // keyboard opening leaves the panel where it is.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardHideEnabled = true;
                    }
                }, 800);
                break;
            case R.id.iv_close:
                hidePanel();
                hideKeyboard();
                break;
            case R.id.iv_change_gravity:
                if (targetText != null) {
                    // Only the horizontal part is cycled; the vertical bits are kept and
                    // recombined.
                    int vg = getVerticalGravity(targetText);
                    int hg = nextHorizontalGravity(targetText);
                    targetText.setGravity(hg | vg);
                    updateIcons();
                }
                break;
            case R.id.iv_change_size:
                if (targetText != null) {
                    float nextSize = nextFontSize(targetText);
                    targetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextSize);
                    updateIcons();
                }
                break;
        }
    }

    /**
     * Example: the last size wraps to fontSizes[0]; a size not in the list, such as one set
     * elsewhere, resets to fontSizes[1].
     */
    private float nextFontSize(TextView textView) {
        float currentSize = textView.getTextSize();
        for (int i = 0; i < fontSizes.length; i++) {
            if (fontSizes[i] == currentSize) {
                return i == fontSizes.length - 1 ? fontSizes[0] : fontSizes[i + 1];
            }
        }
        return fontSizes[1];
    }

    /**
     * The relative mask keeps START and END bits, so a plain LEFT or RIGHT equals neither START
     * nor END and nextHorizontalGravity moves it to START.
     */
    private int getHorizontalGravity(TextView textView) {
        return textView.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private int getVerticalGravity(TextView textView) {
        return textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    /**
     * Cycle: START, CENTER_HORIZONTAL, END, back to START; any other value also goes to START.
     */
    private int nextHorizontalGravity(TextView textView) {
        int hg = getHorizontalGravity(textView);
        if (Gravity.START == hg) {
            return Gravity.CENTER_HORIZONTAL;
        } else if (Gravity.CENTER_HORIZONTAL == hg) {
            return Gravity.END;
        } else if (Gravity.END == hg) {
            return Gravity.START;
        } else {
            return Gravity.START;
        }
    }

    private void setupKeyboardListeners() {
        keyboardObserver = new KeyboardHeightObserver(activity) {
            @Override
            public void onKeyboardHeightChanged(int systemKeyboardHeight, int systemKeyboardY, int orientation) {

                String log = "onKeyboardHeightChanged.......systemKeyboardHeight:" + systemKeyboardHeight + ", systemKeyboardY:" + systemKeyboardY;
                Log.i("TypefaceSoftInputView", log);

                // Repeated positive reports only refresh keyboardHeight; content and panel are
                // moved once, when the keyboard goes from hidden to visible and the panel isn't
                // already showing.
                if (systemKeyboardHeight > 0) {
                    keyboardHeight = systemKeyboardHeight;
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        if (!panelShown) {
                            int textViewBottomY = getViewBottomY(targetText);
                            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                            // Example: screen 2000 px, keyboard 800, margin 120 gives keyboardY
                            // 1080; a text bottom at 1300 overlaps by 220, so the content target
                            // is Y -220, which translateContent may still clamp.
                            int keyboardY = screenHeight - (systemKeyboardHeight + panelMargin);
                            int overlapValue = textViewBottomY - keyboardY;
                            // Set before translateContent because its clamp reads panelY.
                            panelY = systemKeyboardY - panelMargin;
                            translateContent(-overlapValue);

                            viewHeight = systemKeyboardHeight + panelMargin;
                            showKeyboardPanel(systemKeyboardY - panelMargin);
                        }
                    }
                } else {
                    // Hiding is skipped while keyboardHideEnabled is false or if the keyboard was
                    // not known to be visible; keyboardVisible is cleared in both cases.
                    if (keyboardHideEnabled && keyboardVisible) {
                        hidePanel();
                    }
                    keyboardVisible = false;
                }
            }
        };
        // Posted so the decor view is attached first; showPanel shows nothing while the anchor has
        // no window token.
        post(new Runnable() {
            @Override
            public void run() {
                keyboardObserver.showPanel();
            }
        });

        targetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("TypefaceSoftInputView", "afterTextChanged............");
                // Text changes can move the text's bottom, so the overlap is measured again after
                // a short delay.
                scheduleRelocate();
            }
        });
    }

    /**
     * Uses window coordinates, the same frame the screen-height arithmetic assumes.
     */
    private int getViewBottomY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /**
     * Does nothing while the panel is hidden; one runnable is created once and reused.
     */
    private void scheduleRelocate() {
        if (panelShown) {
            if (relocateRunnable == null) {
                relocateRunnable = new RelocateContentRunnable();
            }
            relocateRunnable.schedule();
        }
    }

    /**
     * The argument is the target Y for the content, not a delta. Values above 0 are ignored, so
     * content only moves up or back to 0.
     */
    private void translateContent(float translationY) {
        Log.i("TypefaceSoftInputView", "translateContentView......translate y:" + translationY);
        if (contentView != null && translationY <= 0) {
            float orgY = contentView.getY();
            contentView.getGlobalVisibleRect(visibleRect);
            // Estimates where the content's visible bottom would land at the target Y. If it would
            // end above the panel, the target is raised so it ends exactly at panelY. Example: Y
            // 0, visible bottom 2000, panelY 1000, target -1200 gives 800 < 1000, so the target
            // becomes -1000.
            if (visibleRect.bottom + translationY - orgY < panelY) {
                translationY = orgY - (visibleRect.bottom - panelY);
                Log.i("TypefaceSoftInputView", "translateContentView......translate y after calculate:" + translationY);
            }
            if (offsetAnimator == null) {
                offsetAnimator = new OffsetAnimator();
            }
            offsetAnimator.startTranslation(translationY);
        }
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            clearTargetFocus();
        }
    }

    private void hidePanel() {
        panelShown = false;
        // Animates the content back to Y 0 before hiding.
        translateContent(0);
        setVisibility(INVISIBLE);
        clearTargetFocus();
    }

    private void clearTargetFocus() {
        targetText.clearFocus();
    }

    /**
     * Moves the panel on every call, but sets its size and icons only when it turns visible, so
     * later calls keep the first size.
     */
    private void showKeyboardPanel(int keyboardPositionY) {

        Log.i("TypefaceSoftInputView", "showKeyboard............. positionY:"
                + keyboardPositionY + ", viewHeight:" + viewHeight);

        panelShown = true;
        panelY = keyboardPositionY;
        setY(keyboardPositionY);
        if (getVisibility() != VISIBLE) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = viewHeight;
            setVisibility(VISIBLE);
            requestLayout();
            updateIcons();
        }
    }

    /**
     * Leaves the size icon unchanged when the current size isn't one of fontSizes.
     */
    private void updateIcons() {
        if (targetText != null) {
            int gravity = getHorizontalGravity(targetText);
            int icon = gravityIcons.get(gravity);
            if (icon != 0) {
                gravityIcon.setImageResource(icon);
            }
            float size = targetText.getTextSize();
            for (int i = 0; i < fontSizes.length; i++) {
                if (fontSizes[i] == size) {
                    icon = fontSizeIcons[i];
                    sizeIcon.setImageResource(icon);
                    return;
                }
            }
        }
    }

    /**
     * Reused by translateContent so no Rect is created on each call.
     */
    private Rect visibleRect = new Rect();

    /**
     * This re-measures the overlap using the last keyboard height. Positive overlap moves the
     * content up. Negative overlap moves it back down, but never below Y 0, because the target
     * is clamped to 0.
     */
    private class RelocateContentRunnable implements Runnable {

        @Override
        public void run() {
            if (panelShown) {
                int textViewBottomY = getViewBottomY(targetText);
                int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                // Uses the stored keyboardHeight, not a fresh report. Example: content at Y -220,
                // text bottom now 1180, keyboardY 1080 gives overlap 100 and a target of -320.
                int keyboardY = screenHeight - (keyboardHeight + panelMargin);
                int overlapValue = textViewBottomY - keyboardY;
                Log.i("TypefaceSoftInputView", "RelocateContentRunnable.....textBottomY:"
                        + textViewBottomY + ", contentOffsetY:" + overlapValue);
                if (contentView != null) {
                    float orgTranslationY = contentView.getY();
                    translateContent(Math.min(0, (int) (orgTranslationY - overlapValue)));
                }
            }
        }

        /**
         * Debounces edits: a pending run is removed before posting, so rapid typing yields one
         * relocation 80 ms after the last change.
         */
        private void schedule() {
            removeCallbacks(this);
            postDelayed(this, 80);
        }
    }

    private class OffsetAnimator implements Runnable {
        /**
         * Advances 0.05 per animation frame, so a move takes about twenty frames; the decelerate
         * factor 2 makes it fast at first and slow at the end.
         */
        private float progress;
        private Interpolator interpolator = new DecelerateInterpolator(2);

        @Override
        public void run() {
            if (progress <= 1.0f) {
                progress += 0.05f;
                float i = interpolator.getInterpolation(progress);
                float offset = startY + (endY - startY) * i;
                contentView.setY(offset);
                postOnAnimation(this);
            }
        }

        private float startY;
        private float endY;

        /**
         * Cancels any pending step and starts from the content's current Y, so a new target
         * mid-animation continues from where it stopped; an unchanged Y posts nothing.
         */
        private void startTranslation(float translationOffset) {
            removeCallbacks(this);
            progress = 0;
            endY = translationOffset;
            startY = contentView.getY();
            Log.i("TypefaceSoftInputView", "offsetY.......startY:" + startY + ", endY;" + endY);
            if (startY != endY) {
                post(this);
            }
        }

    }

    /**
     * Removes the measuring popup; no further keyboard reports arrive after this.
     */
    public void dismissKeyboardObserver() {
        if (keyboardObserver != null) {
            keyboardObserver.dismissPanel();
        }
    }

    /**
     * Same effect as the close button.
     */
    public void closePanel() {
        hidePanel();
        hideKeyboard();
    }

    /**
     * Creates one fragment per group up front; all of them share one callback that routes picks to
     * onItemSelected.
     */
    private class TypefaceAdapter extends PagerAdapter {

        private final TypefacePagerFragment[] fragments;
        private final TypefaceData data;

        TypefaceAdapter(TypefaceData typefaceData) {
            this.data = typefaceData;
            fragments = new TypefacePagerFragment[typefaceData.groups.size()];

            ItemSelectCallback callback = new ItemSelectCallback() {
                @Override
                public void onItemSelected(MainMyFontsWrittenItem item) {
                    TypefaceAdapter.this.onItemSelected(item);
                }
            };
            for (int i = 0; i < this.data.groups.size(); i++) {
                TypefacePagerFragment f = TypefacePagerFragment.newInstance(typefaceData.groups.get(i).items, callback);
                fragments[i] = f;
            }
        }

        void onItemSelected(MainMyFontsWrittenItem item) {
            // Tapping the current item does nothing. Status 2 applies the font at once, moves the
            // selection flags and refreshes every fragment; any other status is handed to the
            // listener's onTypefaceRequested.
            if (item.isSelected()) {
                return;
            }
            if (item.getStatus() == 2) {
                setTypefaceToView(item);
                data.selectItem(item);
                refreshFragments();
            } else {
                if (softInputListener != null) {
                    softInputListener.onTypefaceRequested(item);
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.groups.get(position).title;
        }

        @Override
        public int getCount() {
            return data.groups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Fragment fragment = fragments[position];
            // Fragments are added without a container and given a tag built from the class name
            // and position. executePendingTransactions runs the add at once so the fragment's view
            // exists before it is read below.
            if (!fragment.isAdded()) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out, android.R.anim.fade_in,
                        android.R.anim.fade_out);
                ft.add(fragment, fragment.getClass().getSimpleName() + position);
                ft.commit();
                activity.getSupportFragmentManager().executePendingTransactions();
            }

            if (fragment.getView() == null) {
                throw new NullPointerException("fragment has not view...");
            }

            // The view is inserted into the pager by hand and returned as the page key, so
            // isViewFromObject compares it by identity.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }

            return fragment.getView();
        }

        /**
         * Removes only the view; the fragment stays added, so instantiateItem reuses it and
         * re-inserts its view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void refreshFragments() {
            if (fragments != null && fragments.length > 0) {
                for (TypefacePagerFragment fragment : fragments) {
                    fragment.refreshPages();
                }
            }
        }

        private void forwardItemToFragment(MainMyFontsWrittenItem item) {
            TypefacePagerFragment fragment = findFragment(item);
            if (fragment != null) {
                fragment.updatePages(item);
            }
        }

        private TypefacePagerFragment findFragment(MainMyFontsWrittenItem item) {
            if (item == null || data == null || data.groups == null || fragments == null) {
                return null;
            }
            // indexOfItem returns 0 for an unknown id, so such items go to the first group's
            // fragment.
            int index = data.indexOfItem(item);
            if (index < 0 || index >= fragments.length) {
                return null;
            }
            return fragments[index];
        }
    }
}
