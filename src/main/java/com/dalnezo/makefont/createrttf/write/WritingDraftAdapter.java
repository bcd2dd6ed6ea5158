/*
 * Feeds a RecyclerView grid of characters for one font. Written entries (writeStatus not 0) show a
 * PNG, taken from the local chars directory when present and otherwise from remoteBaseUrl;
 * unwritten ones show the character in the TTF from ttfUrl, and only in preview mode. viewMode 1
 * adds names, a thin grey border and a one-time tip on the fifth item, while spanCount scales
 * text, selection stroke and image loading. Layout listeners on each holder, registered only while
 * attached, redo sizing after layout changes. Setters change state without notifying, so the
 * caller must refresh the list.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.ItemListener;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.TtfFontTextView;

import java.io.File;
import java.util.ArrayList;

public class WritingDraftAdapter extends RecyclerView.Adapter {
    /**
     * Passed to StoragePaths.getCharsDir to locate the local character PNGs.
     */
    private String fontDirPath;
    /**
     * Prefix to which a decimal code and ".png" are appended when no usable local image exists.
     */
    private String remoteBaseUrl;
    private String ttfUrl;

    private int viewMode;
    private int spanCount;
    private boolean ttfPreviewMode;
    /**
     * Code of the highlighted entry; null highlights nothing, since equals(null) is false.
     */
    private String selectedId;

    private Context context;
    private ItemListener<FileUtil.CharEntry> itemListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        WritingDraftAdapter.WritingDraftViewHolder writingDraftViewHolder = (WritingDraftAdapter.WritingDraftViewHolder) v;
        this.bindViewHolder(writingDraftViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        WritingDraftAdapter.WritingDraftViewHolder writingDraftViewHolder = this.createDraftViewHolder(viewGroup, i);
        return writingDraftViewHolder;
    }

    /**
     * Defaults to four columns and viewMode 1.
     */
    WritingDraftAdapter(String fontDirPath, String remoteBaseUrl, String ttfUrl) {
        spanCount = 4;
        viewMode = 1;
        items = new ArrayList<FileUtil.CharEntry>();
        this.fontDirPath = fontDirPath;
        this.remoteBaseUrl = remoteBaseUrl;
        this.ttfUrl = ttfUrl;
    }

    private ArrayList<FileUtil.CharEntry> items;

    /**
     * Copies into the adapter's own list, so later changes to the argument do not reach it; no
     * notify call is made.
     */
    void setItems(ArrayList<FileUtil.CharEntry> arrayList) {
        items.clear();
        items.addAll(arrayList);
    }

    public void setItemListener(ItemListener<FileUtil.CharEntry> itemListener) {
        this.itemListener = itemListener;
    }

    void setViewMode(int i) {
        viewMode = i;
    }

    int getViewMode() {
        return this.viewMode;
    }

    void setTtfPreviewMode(boolean b) {
        ttfPreviewMode = b;
    }

    boolean isTtfPreviewMode() {
        return this.ttfPreviewMode;
    }

    void setSelectedId(String string) {
        selectedId = string;
    }

    public void setSpanCount(int i) {
        spanCount = i;
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    /**
     * Returns 0 both for the first item and when no code matches.
     */
    int findSelectedPosition() {
        int ret = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code.equals(selectedId)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WritingDraftViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private View effectView;
        private ImageView imageView;
        private TtfFontTextView ttfTextView;
        private View selectStatusView;
        private View tipView;
        WritingDraftViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_writing_draft_name);
            effectView = itemView.findViewById(R.id.item_writing_draft_effect);
            imageView = itemView.findViewById(R.id.item_writing_draft_image);
            final ViewTreeObserver.OnGlobalLayoutListener imageLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Reloads an image only in viewMode 2 when the column count has dropped by at
                    // least two since it was loaded, e.g. loaded at 6 columns and now at 4; the
                    // tag is then updated so later passes do not reload again. Smaller changes or
                    // more columns keep the existing image.
                    if (imageView.getWidth() != 0 && imageView.getVisibility() == View.VISIBLE && WritingDraftAdapter.this.viewMode == 2) {
                        Integer integer = (Integer) itemView.getTag(R.id.adapter_item_span_count);
                        FileUtil.CharEntry charEntry = (FileUtil.CharEntry) itemView.getTag(R.id.adapter_item_object);
                        if (charEntry != null && charEntry.writeStatus != 0 && integer != null && integer - spanCount >= 2) {
                            itemView.setTag(R.id.adapter_item_span_count, spanCount);
                            WritingDraftAdapter.this.loadDraftImage(imageView, charEntry.code);
                        }
                    }
                }
            };
            ttfTextView = itemView.findViewById(R.id.item_writing_draft_text);
            final ViewTreeObserver.OnGlobalLayoutListener textLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass, so text size follows spanCount changes without
                    // rebinding.
                    if (ttfTextView.getWidth() != 0)
                        WritingDraftAdapter.this.adjustTextSize(ttfTextView);
                }
            };
            selectStatusView = itemView.findViewById(R.id.item_writing_draft_select_status);
            final ViewTreeObserver.OnGlobalLayoutListener selectLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Reapplies the highlight so its stroke width matches the current spanCount; a
                    // cell that has lost the selection keeps its background until it is rebound.
                    if (selectStatusView.getWidth() != 0) {
                        FileUtil.CharEntry charEntry = (FileUtil.CharEntry) selectStatusView.getTag(R.id.adapter_item_object);
                        if (charEntry != null && charEntry.code.equals(selectedId))
                            selectStatusView.setBackground(WritingDraftAdapter.this.createSelectedBackground());
                    }
                }
            };
            tipView = itemView.findViewById(R.id.item_writing_draft_tip);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Listeners are added on attach and removed on detach, so recycled or
                    // off-screen holders stop receiving layout callbacks.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(imageLayoutListener);
                    ttfTextView.getViewTreeObserver().addOnGlobalLayoutListener(textLayoutListener);
                    selectStatusView.getViewTreeObserver().addOnGlobalLayoutListener(selectLayoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(imageLayoutListener);
                    ttfTextView.getViewTreeObserver().removeOnGlobalLayoutListener(textLayoutListener);
                    selectStatusView.getViewTreeObserver().removeOnGlobalLayoutListener(selectLayoutListener);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click filtered out by AppUtil.isRapidClick is dropped entirely, including
                    // the tip dismissal.
                    if (AppUtil.isRapidClick())
                        return;
                    // Any item click dismisses the tip for good, not only a click on the item that
                    // shows it.
                    WritingDraftAdapter.this.hideTip(WritingDraftViewHolder.this);
                    if (WritingDraftAdapter.this.itemListener != null) {
                        // The entry comes from the tag set in bindViewHolder, so it matches the
                        // holder's current binding.
                        FileUtil.CharEntry charEntry = (FileUtil.CharEntry) itemView.getTag(R.id.adapter_item_object);
                        itemListener.onClick(charEntry);
                    }
                }
            });
        }
    }

    public WritingDraftViewHolder createDraftViewHolder(ViewGroup viewGroup, int i) {
        // The context comes from the first parent and is reused for inflating and for resource and
        // preference lookups in bind.
        if (this.context == null)
            context = viewGroup.getContext();
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_writing_draft, viewGroup, false);
        WritingDraftViewHolder ret = new WritingDraftViewHolder(view);
        return ret;
    }

    public void bindViewHolder(final WritingDraftViewHolder viewHolder, int i) {
        FileUtil.CharEntry charEntry = items.get(i);
        viewHolder.itemView.setTag(R.id.adapter_item_object, charEntry);
        viewHolder.nameView.setText(charEntry.character);
        viewHolder.nameView.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.effectView.getLayoutParams();
        // Names take space only in viewMode 1, so the image area moves down by width_8 there.
        layoutParams.topMargin = viewMode == 1 ? context.getResources().getDimensionPixelOffset(R.dimen.width_8) : 0;
        viewHolder.effectView.requestLayout();
        if (charEntry.writeStatus != 0) {
            viewHolder.ttfTextView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // Records the column count the image was loaded for; the image layout listener
            // compares the current count against it.
            viewHolder.itemView.setTag(R.id.adapter_item_span_count, spanCount);
            loadDraftImage(viewHolder.imageView, charEntry.code);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            if (ttfPreviewMode) {
                viewHolder.ttfTextView.setVisibility(View.VISIBLE);
                viewHolder.ttfTextView.setTtfURL(ttfUrl);
                adjustTextSize(viewHolder.ttfTextView);
                viewHolder.ttfTextView.setText(charEntry.character);
            } else {
                viewHolder.ttfTextView.setVisibility(View.GONE);
            }
        }
        viewHolder.selectStatusView.setTag(R.id.adapter_item_object, charEntry);
        // Selection takes priority over the mode border; outside viewMode 1 an unselected cell has
        // no background.
        viewHolder.selectStatusView.setBackground(charEntry.code.equals(selectedId) ? createSelectedBackground() : (viewMode == 1 ? createStrokeBackground(1, "#666666") : null));
        // Shown only in viewMode 1 at position 4, and only until this user has clicked an item
        // once.
        viewHolder.tipView.setVisibility(viewMode == 1 && i == 4 && !PreferencesUtil.getBoolean(context, "guide_write_list_item_tip_" + UserInfo.getInstance().getUserId(), false) ? View.VISIBLE : View.GONE);
    }

    private void loadDraftImage(ImageView imageView, String code) {
        // The code is hexadecimal and files are named by decimal value, e.g. "4e00" becomes
        // 19968.png.
        int codeValue = Integer.parseInt(code, 16);
        String pngPath = StoragePaths.getCharsDir(this.fontDirPath) + codeValue + ".png";
        File pngFile = new File(pngPath);
        if (pngFile.exists() && pngFile.length() > 0L) {
            // spanCount is passed to the loader's transform; the remote load also receives the
            // local pngPath.
            ImageLoadUtils.displayImageWithTransform(this.context, imageView, pngPath, R.color.transparent, this.spanCount, null);
        } else {
            String remotePath = this.remoteBaseUrl + codeValue + ".png";
            ImageLoadUtils.displayImageWithTransform(this.context, imageView, remotePath, R.color.transparent, this.spanCount, pngPath);
        }
    }

    private void adjustTextSize(TextView textView) {
        // With 4 columns the size is 5 * 8 = 40 sp, and 7 or more columns fall to the 18 sp floor.
        // The two extra branches apply only to spanCount 0 (92 sp) and -1 (240 sp).
        int adjustmentValue = 9 - spanCount;
        float spValue = adjustmentValue * 8;
        if (spValue < 18.0F)
            spValue = 18.0F;
        if (adjustmentValue == 9) {
            spValue = spValue + 20.0F;
        }
        if (adjustmentValue == 10) {
            spValue *= 3.0F;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spValue);
    }

    private GradientDrawable createSelectedBackground() {
        // Stroke in dp by column count: 7 or more columns give 1, 3–6 give 2, 1–2 give 4, and 0 or
        // -1 give 6. E.g. 4 columns gives 9 - 4 = 5, so 2 dp.
        int percentSize = 9 - spanCount;
        int strokeWidth = 4;
        if (percentSize <= 2) {
            strokeWidth = 1;
        } else if (percentSize <= 6) {
            strokeWidth = 2;
        } else if (percentSize <= 8) {
            strokeWidth = 4;
        } else if (percentSize <= 10) {
            strokeWidth = 6;
        }
        return createStrokeBackground(strokeWidth, "#FF5796CC");
    }

    private GradientDrawable createStrokeBackground(int width, String string) {
        GradientDrawable drawable = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE; only a stroke is set, so the cell's content shows
        // through.
        drawable.setShape(0);
        int dp = ScreenUtil.dpToPx(width);
        int color = Color.parseColor(string);
        drawable.setStroke(dp, color);
        return drawable;
    }

    private void hideTip(WritingDraftViewHolder viewHolder) {
        viewHolder.tipView.setVisibility(View.GONE);
        // Stored per user id, so the tip stays hidden for this user on later binds.
        PreferencesUtil.putBoolean(context, "guide_write_list_item_tip_" + UserInfo.getInstance().getUserId(), true);
    }
}
