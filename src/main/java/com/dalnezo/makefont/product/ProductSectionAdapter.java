/*
 * Renders an editable article as a RecyclerView list of ProductSection rows: title, nick, body
 * text, image, and a trailing time/watermark row, each with its own holder and layout chosen by
 * the section type. onBindViewHolder styles each row from its section and stores the section and
 * its adapter position as view tags, which click and edit listeners read back later. Edits from
 * each SectionEditText flow through the shared editListener, which writes text into the sections,
 * caps the combined text on each change, and asks the SectionCallback host to add, delete, focus
 * or act on rows; the adapter itself never inserts into or removes from the list. setSections,
 * setCallback and setLayoutManager should be called before rows are bound, because several paths
 * use callback and layoutManager without a null check.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commview.BorderRelativeLayout;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.product.view.SectionEditText;

import java.util.ArrayList;

public class ProductSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant is a section type value and doubles as the RecyclerView view type, since
     * getItemViewType returns the section type unchanged; a section whose type is none of these
     * five makes onCreateViewHolder return a null holder.
     */
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_NICK = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_TIME = 5;
    public static final int TYPE_TITLE = 1;
    /**
     * Taken from the first parent passed to onCreateViewHolder and then reused for typeface
     * lookup, screen width, image loading and the delete dialog.
     */
    private Context context;
    /**
     * The host that owns list changes; the edit listener calls it without a null check, so it must
     * be set before any editor receives input or focus.
     */
    private SectionCallback callback;
    /**
     * Used to find on-screen neighbour rows by adapter position; it returns null for rows that are
     * not laid out, and both neighbour lookups handle that case.
     */
    private LinearLayoutManager layoutManager;
    /**
     * After setSections this is the caller's own list, so changes the host makes are seen here;
     * the last element is treated as the time row by onFocusChanged and by the image down-button
     * rule.
     */
    private ArrayList<ProductSection> sections = new ArrayList();
    /**
     * One listener shared by every title, nick and text editor; each bind detaches it before
     * setting text and reattaches it afterwards, so the section and position tags it reads from an
     * editor always belong to that editor's latest bind.
     */
    private SectionEditText.OnSwitchListener editListener = new SectionEditText.OnSwitchListener() {
        // Hands the back-key event to the host as a text click, passing the editor that raised it.
        @Override
        public void onBackKey(final EditText editText) {
            callback.onTextClick(editText);
        }

        // Shows or hides the focused row's border and delete button, clears the time row's
        // selection when an editor gains focus, and then toggles the previous row's delete stub.
        // The row root is reached by going two parents up from the editor, and the border is found
        // by the same layout id in title, nick and text rows, so those layouts must keep that
        // nesting and id.
        @Override
        public void onFocusChanged(final EditText current, final boolean focus) {
            ProductSection currentSection = (ProductSection) current.getTag(R.id.item_section_text);
            final View parent = (View) current.getParent().getParent();
            BorderRelativeLayout layout = (BorderRelativeLayout) parent.findViewById(R.id.item_section_text_edit_layout);
            if (focus) {
                // 每次对内容区的编辑应当关闭水印的选中状态。水印永远在sections的最后项
                int timeIndex = sections.size() - 1;
                ProductSection section = sections.get(timeIndex);
                if (section.isSelected() && section.getSectionType() == TYPE_TIME) {
                    section.setSelected(false);
                    notifyItemChanged(timeIndex);
                }
                // Only the delete button matching the row's own type is shown; the three checks
                // never overlap because a section has a single type.
                layout.setShowBorder(true);
                if (currentSection.getSectionType() == TYPE_TITLE) {
                    View deleteButton = parent.findViewById(R.id.item_section_title_delete);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                if (currentSection.getSectionType() == TYPE_NICK) {
                    View deleteButton = parent.findViewById(R.id.item_section_nick_delete);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                if (currentSection.getSectionType() == TYPE_TEXT) {
                    View deleteButton = parent.findViewById(R.id.item_section_text_delete);
                    deleteButton.setVisibility(View.VISIBLE);
                }

                // The host is told which section and editor are now being edited; losing focus
                // sends no matching call.
                callback.onSectionEdit(currentSection, current);
            } else {
                // Losing focus reverses the same border and button changes for the row's own type.
                layout.setShowBorder(false);
                if (currentSection.getSectionType() == TYPE_TITLE) {
                    View deleteButton = parent.findViewById(R.id.item_section_title_delete);
                    deleteButton.setVisibility(View.GONE);
                }
                if (currentSection.getSectionType() == TYPE_NICK) {
                    View deleteButton = parent.findViewById(R.id.item_section_nick_delete);
                    deleteButton.setVisibility(View.GONE);
                }
                if (currentSection.getSectionType() == TYPE_TEXT) {
                    View deleteButton = parent.findViewById(R.id.item_section_text_delete);
                    deleteButton.setVisibility(View.GONE);
                }
            }

            // 前一个编辑栏删除按钮延迟显示
            final int prevPosition = (int) current.getTag(R.id.item_section_position) - 1;
            if (prevPosition < 1) return;
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View preItemView = layoutManager.findViewByPosition(prevPosition);
                    if (preItemView == null) {
                        Logger.logError("dev", "editSwitch preItemView null");
                        return;
                    }
                    ProductSection preSection = (ProductSection) preItemView.getTag(R.id.item_section_text);
                    View deleteButton;
                    // Only nick, text and image rows above have their stub toggled; a title or
                    // time row above is left alone. The stub is shown while this row has focus, so
                    // tapping it can delete this row from the row above through updateDeleteStub.
                    if (preSection.getSectionType() == TYPE_NICK) {
                        deleteButton = preItemView.findViewById(R.id.item_section_nick_delete_stub);
                    } else if (preSection.getSectionType() == TYPE_TEXT) {
                        deleteButton = preItemView.findViewById(R.id.item_section_text_delete_stub);
                    } else if (preSection.getSectionType() == TYPE_IMAGE) {
                        deleteButton = preItemView.findViewById(R.id.item_section_image_delete_stub);
                    } else {
                        return;
                    }
                    if (focus) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }

        // Informs the host first, then totals the text of all sections except images and the time
        // row, using the new text for the edited section instead of its stored value. When the
        // total passes 2035, the new text is cut so the total lands exactly on 2035: with 2000
        // characters elsewhere and 50 here, count is 2050, keep is 50 - 15 = 35, and only the
        // first 35 characters are stored and shown, followed by a limit toast. Otherwise the text
        // is stored as typed.
        @Override
        public void onTextChanged(EditText editText, String after) {
            callback.onContentChanged();
            int count = 0;
            ProductSection current = (ProductSection) editText.getTag(R.id.item_section_text);
            for (ProductSection section : sections) {
                if (section == current) continue;
                int type = section.getSectionType();
                if (type == TYPE_IMAGE || type == TYPE_TIME) continue;
                if (!TextUtils.isEmpty(section.getTextInfo())) {
                    count += section.getTextInfo().length();
                }
            }
            count += after.length();
            if (count > 2035) {
                int keep = after.length() - (count - 2035);
                current.setTextInfo(after.substring(0, keep));
                setTextAndSelectEnd(editText, current);
                ToastUtil.show("文章输入已到上限");
            } else {
                // 加入sections中
                current.setTextInfo(after);
            }
        }

        // Replaces the editor's text with the section's stored text and moves the caret to the
        // end, so typing continues after the shortened text.
        private void setTextAndSelectEnd(EditText editText, ProductSection current) {
            editText.setText(current.getTextInfo());
            Editable spannable = editText.getText();
            if (spannable != null) Selection.setSelection(spannable, spannable.length());
        }

        // Handles a line break, where after is the text that follows the break. A title does not
        // split: after is appended to the title's own text and the caret is put where the appended
        // part begins, so title "Ab" with after "cd" becomes "Abcd" with the caret at 2. Any other
        // row asks the host to insert a new body-text section holding after at the next position,
        // flagged so its editor moves the caret to the start once bound; the current section's
        // text is not changed here.
        @Override
        public void onNewLine(EditText editText, String after) {
            ProductSection current = (ProductSection) editText.getTag(R.id.item_section_text);
            if (current.getSectionType() == TYPE_TITLE) {
                if (TextUtils.isEmpty(current.getTextInfo())) {
                    // A null text becomes "" so the length and concatenation below work;
                    // concatenating null in Java would otherwise prefix the literal word null.
                    current.setTextInfo("");
                }
                int before = current.getTextInfo().length();
                current.setTextInfo(current.getTextInfo() + after);
                editText.setText(current.getTextInfo());

                Editable spannable = editText.getText();
                if (spannable != null) Selection.setSelection(spannable, before);
            } else {
                int position = (int) editText.getTag(R.id.item_section_position) + 1;
                ProductSection section = ProductEditActivity.createSectionOfType(TYPE_TEXT);
                section.setTextInfo(after);
                section.setMoveSelectionFirst(true);
                callback.onSectionAdd(section, position);
            }
        }

        // Only body-text rows react; a backspace at the start of a title or nick row does nothing.
        // The last remaining body-text row is kept and a toast is shown; otherwise the host
        // receives the leftover after text and this row's position so it can delete the row.
        @Override
        public void onBackSpaceAtStart(EditText editText, String after) {
            ProductSection current = (ProductSection) editText.getTag(R.id.item_section_text);
            if (current.getSectionType() == TYPE_TEXT) {
                int textCount = 0;
                for (ProductSection section : sections) {
                    int type = section.getSectionType();
                    if (type == TYPE_TEXT) ++textCount;
                }
                if (textCount == 1) {// 只有一个正文时，不能删除
                    ToastUtil.show("正文内容不能为空");
                    return;
                }

                int position = (int) editText.getTag(R.id.item_section_position);
                callback.onSectionDelete(after, position);
            }
        }

    };

    /**
     * Stores the list reference without copying it or notifying, so the caller must call a notify
     * method afterwards.
     */
    public void setSections(ArrayList<ProductSection> sections) {
        this.sections = sections;
    }

    void setCallback(SectionCallback callback) {
        this.callback = callback;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * The section type is returned as is, so it must equal one of the TYPE constants for
     * onCreateViewHolder to build a holder.
     */
    @Override
    public int getItemViewType(int position) {
        ProductSection section = sections.get(position);
        return section.getSectionType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_TITLE: {
                View view = inflater.inflate(R.layout.item_section_title, parent, false);
                holder = new TitleHolder(view);
                break;
            }
            case TYPE_NICK: {
                View view = inflater.inflate(R.layout.item_section_nick, parent, false);
                holder = new NickHolder(view);
                break;
            }
            case TYPE_TEXT: {
                View view = inflater.inflate(R.layout.item_section_text, parent, false);
                holder = new TextHolder(view);
                break;
            }
            case TYPE_IMAGE: {
                View view = inflater.inflate(R.layout.item_section_image, parent, false);
                holder = new ImageHolder(view);
                break;
            }
            case TYPE_TIME: {
                View view = inflater.inflate(R.layout.item_section_time, parent, false);
                holder = new TimeHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductSection section = sections.get(position);
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_TITLE: {
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.itemView.setTag(R.id.item_section_text, section);
                titleHolder.itemView.setTag(R.id.item_section_position, position);

                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) titleHolder.layout.getLayoutParams();
                // Section margins are in dp and converted to pixels; a title takes its top margin
                // from the section, while nick and text rows get ProductSection.titleMarginTop
                // only at position 0.
                params.leftMargin = ScreenUtil.dp2px(section.getMarginLeft());
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight());
                params.topMargin = ScreenUtil.dp2px(section.getMarginTop());
                titleHolder.layout.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) titleHolder.deleteButton.getLayoutParams();
                // The delete button's right margin is 18 dp less than the row's, so it sits 18 dp
                // further right; for a section with right margin 20 it is 2 dp. Its top margin is
                // the section's top margin minus 25 dp, each part converted separately, which
                // lifts it above the text box.
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                params.topMargin = ScreenUtil.dp2px(section.getMarginTop()) - ScreenUtil.dp2px(25F);
                titleHolder.deleteButton.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) titleHolder.deleteStub.getLayoutParams();
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                titleHolder.deleteStub.setLayoutParams(params);

                // This row's stub deletes the row below when that row is a focused body-text row;
                // updateDeleteStub makes that decision.
                titleHolder.deleteStub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDeleteStub(titleHolder.itemView, titleHolder.deleteStub);
                    }
                });

                titleHolder.editText.setTag(R.id.item_section_text, section);
                titleHolder.editText.setTag(R.id.item_section_position, position);
                // 设置文本期间不回调监听
                titleHolder.editText.setOnSwitchListener(null);

                // TextView.setTextSize(float) reads the size as scaled pixels (sp).
                titleHolder.editText.setTextSize(section.getFontSize());
                // No extra pixels are added between lines; spacing comes only from the fixed
                // multiplier returned by getLineSpacing.
                titleHolder.editText.setLineSpacing(0, getLineSpacing());
                // Align type 0 is start, 2 is center, and any other value, including 1, is end.
                if (section.getAlignType() == 0) {
                    titleHolder.editText.setGravity(Gravity.START);
                } else if (section.getAlignType() == 2) {
                    titleHolder.editText.setGravity(Gravity.CENTER);
                } else {
                    titleHolder.editText.setGravity(Gravity.END);
                }
                // Bold is drawn with the paint's fake-bold flag when isBold is 1, so it applies to
                // whatever typeface is set below.
                titleHolder.editText.getPaint().setFakeBoldText(section.getIsBold() == 1);
                titleHolder.editText.setTextColor(Color.parseColor(section.getTextColor()));
                // In preview the hint is drawn fully transparent, so empty rows show no
                // placeholder.
                String hintColor = section.isPreview() ? "#00000000" : section.getTextHintColor();
                titleHolder.editText.setHintTextColor(Color.parseColor(hintColor));
                //字体设置
                if (TextUtils.isEmpty(section.getFontId())) {
                    titleHolder.editText.setTypeface(Typeface.DEFAULT);
                } else {
                    Typeface typeface = TypefaceCache.getTypeface(section.getFontLocalPath());
                    if (typeface == null) {
                        typeface = TypefaceCache.getTypefaceById(context, section.getFontId());
                    }
                    if (typeface != null) {
                        titleHolder.editText.setTypeface(typeface);
                    } else {
                        titleHolder.editText.setTypeface(Typeface.DEFAULT);
                    }
                }

                String textInfo = section.getTextInfo();
                if (TextUtils.isEmpty(textInfo)) {
                    textInfo = "";
                }
                // A null or empty text is shown as empty, and the caret is then placed at the end.
                titleHolder.editText.setText(textInfo);
                Spannable spannable = titleHolder.editText.getText();
                Selection.setSelection(spannable, spannable.length());
                titleHolder.editText.setOnSwitchListener(editListener);

                // The delete button reads its section and position back from its own tags at click
                // time.
                titleHolder.deleteButton.setTag(R.id.item_section_text, section);
                titleHolder.deleteButton.setTag(R.id.item_section_position, position);
                titleHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductSection section = (ProductSection) v.getTag(R.id.item_section_text);
                        int position = (int) v.getTag(R.id.item_section_position);
                        confirmDelete(section, position);
                    }
                });

                // The selected flag acts as a one-time focus request; clearing it stops a later
                // rebind from taking focus again.
                if (section.isSelected()) {
                    section.setSelected(false);
                    titleHolder.editText.requestFocus();
                }
                break;
            }
            case TYPE_NICK: {
                NickHolder nickHolder = (NickHolder) holder;
                nickHolder.itemView.setTag(R.id.item_section_text, section);
                nickHolder.itemView.setTag(R.id.item_section_position, position);

                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) nickHolder.layout.getLayoutParams();
                // Only at position 0 does the row get ProductSection.titleMarginTop; elsewhere the
                // top margin is 0, and the bottom margin comes from the section.
                params.topMargin = position == 0 ? ScreenUtil.dp2px(ProductSection.titleMarginTop) : 0;
                params.leftMargin = ScreenUtil.dp2px(section.getMarginLeft());
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight());
                params.bottomMargin = ScreenUtil.dp2px(section.getMarginBottom());
                nickHolder.layout.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) nickHolder.deleteButton.getLayoutParams();
                // The button sits 25 dp above the row, moved down by the title margin at position
                // 0; here the subtraction is done in dp before converting to pixels.
                params.topMargin = ScreenUtil.dp2px(position == 0 ? ProductSection.titleMarginTop - 25 : -25);
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                nickHolder.deleteButton.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) nickHolder.deleteStub.getLayoutParams();
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                nickHolder.deleteStub.setLayoutParams(params);

                nickHolder.deleteStub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDeleteStub(nickHolder.itemView, nickHolder.deleteStub);
                    }
                });

                nickHolder.editText.setTag(R.id.item_section_text, section);
                nickHolder.editText.setTag(R.id.item_section_position, position);
                // 设置文本期间不回调监听
                nickHolder.editText.setOnSwitchListener(null);

                nickHolder.editText.setTextSize(section.getFontSize());
                nickHolder.editText.setLineSpacing(0, getLineSpacing());
                if (section.getAlignType() == 0) {
                    nickHolder.editText.setGravity(Gravity.START);
                } else if (section.getAlignType() == 2) {
                    nickHolder.editText.setGravity(Gravity.CENTER);
                } else {
                    nickHolder.editText.setGravity(Gravity.END);
                }
                nickHolder.editText.getPaint().setFakeBoldText(section.getIsBold() == 1);
                nickHolder.editText.setTextColor(Color.parseColor(section.getTextColor()));
                String hintColor = section.isPreview() ? "#00000000" : section.getTextHintColor();
                nickHolder.editText.setHintTextColor(Color.parseColor(hintColor));
                //字体设置
                if (TextUtils.isEmpty(section.getFontId())) {
                    nickHolder.editText.setTypeface(Typeface.DEFAULT);
                } else {
                    Typeface typeface = TypefaceCache.getTypeface(section.getFontLocalPath());
                    if (typeface == null) {
                        typeface = TypefaceCache.getTypefaceById(context, section.getFontId());
                    }
                    if (typeface != null) {
                        nickHolder.editText.setTypeface(typeface);
                    } else {
                        nickHolder.editText.setTypeface(Typeface.DEFAULT);
                    }
                }

                String textInfo = section.getTextInfo();
                if (TextUtils.isEmpty(textInfo)) {
                    textInfo = "";
                }
                nickHolder.editText.setText(textInfo);
                Spannable spannable = nickHolder.editText.getText();
                Selection.setSelection(spannable, spannable.length());
                nickHolder.editText.setOnSwitchListener(editListener);

                nickHolder.deleteButton.setTag(R.id.item_section_text, section);
                nickHolder.deleteButton.setTag(R.id.item_section_position, position);
                nickHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductSection section = (ProductSection) v.getTag(R.id.item_section_text);
                        int position = (int) v.getTag(R.id.item_section_position);
                        confirmDelete(section, position);
                    }
                });

                // Same one-time focus request as the title row.
                if (section.isSelected()) {
                    section.setSelected(false);
                    nickHolder.editText.requestFocus();
                }


                break;
            }
            case TYPE_TEXT: {
                final TextHolder textHolder = (TextHolder) holder;
                textHolder.itemView.setTag(R.id.item_section_text, section);
                textHolder.itemView.setTag(R.id.item_section_position, position);

                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) textHolder.layout.getLayoutParams();
                // Same top-margin rule as the nick row, but no bottom margin is set for body text.
                params.topMargin = position == 0 ? ScreenUtil.dp2px(ProductSection.titleMarginTop) : 0;
                params.leftMargin = ScreenUtil.dp2px(section.getMarginLeft());
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight());
                textHolder.layout.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) textHolder.deleteButton.getLayoutParams();
                params.topMargin = ScreenUtil.dp2px(position == 0 ? ProductSection.titleMarginTop - 25 : -25);
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                textHolder.deleteButton.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) textHolder.deleteStub.getLayoutParams();
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                textHolder.deleteStub.setLayoutParams(params);

                textHolder.deleteStub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDeleteStub(textHolder.itemView, textHolder.deleteStub);
                    }
                });

                textHolder.editText.setTag(R.id.item_section_text, section);
                textHolder.editText.setTag(R.id.item_section_position, position);
                // 设置文本期间不回调监听
                textHolder.editText.setOnSwitchListener(null);

                textHolder.editText.setTextSize(section.getFontSize());
                textHolder.editText.setLineSpacing(0, getLineSpacing());
                if (section.getAlignType() == 0) {
                    textHolder.editText.setGravity(Gravity.START);
                } else if (section.getAlignType() == 2) {
                    textHolder.editText.setGravity(Gravity.CENTER);
                } else {
                    textHolder.editText.setGravity(Gravity.END);
                }
                textHolder.editText.getPaint().setFakeBoldText(section.getIsBold() == 1);
                textHolder.editText.setTextColor(Color.parseColor(section.getTextColor()));
                String hintColor = section.isPreview() ? "#00000000" : section.getTextHintColor();
                textHolder.editText.setHintTextColor(Color.parseColor(hintColor));
                //字体设置
                if (TextUtils.isEmpty(section.getFontId())) {
                    textHolder.editText.setTypeface(Typeface.DEFAULT);
                } else {
                    Typeface typeface = TypefaceCache.getTypeface(section.getFontLocalPath());
                    if (typeface == null) {
                        typeface = TypefaceCache.getTypefaceById(context, section.getFontId());
                    }
                    if (typeface != null) {
                        textHolder.editText.setTypeface(typeface);
                    } else {
                        textHolder.editText.setTypeface(Typeface.DEFAULT);
                    }
                }

                String textInfo = section.getTextInfo();
                if (TextUtils.isEmpty(textInfo)) {
                    textInfo = "";
                }
                textHolder.editText.setText(textInfo);
                Spannable spannable = textHolder.editText.getText();
                Selection.setSelection(spannable, spannable.length());

                textHolder.editText.setOnSwitchListener(editListener);

                textHolder.deleteButton.setTag(R.id.item_section_text, section);
                textHolder.deleteButton.setTag(R.id.item_section_position, position);
                textHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductSection section = (ProductSection) v.getTag(R.id.item_section_text);
                        int position = (int) v.getTag(R.id.item_section_position);
                        confirmDelete(section, position);
                    }
                });

                // After focusing, a step posted 10 ms later runs once the bind and focus request
                // have completed. For a section created by onNewLine it moves the caret to the
                // start a single time, so the carried-over text follows the caret; it then tells
                // the host which editor now has focus.
                if (section.isSelected()) {
                    section.setSelected(false);
                    textHolder.editText.requestFocus();
                    textHolder.editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (section.isMoveSelectionFirst()) {
                                section.setMoveSelectionFirst(false);
                                textHolder.editText.setSelection(0);
                            }
                            if (callback != null) callback.onTextFocus(textHolder.editText);
                        }
                    }, 10);
                }

                break;
            }
            case TYPE_IMAGE: {
                final ImageHolder imageHolder = (ImageHolder) holder;
                imageHolder.itemView.setTag(R.id.item_section_text, section);
                imageHolder.itemView.setTag(R.id.item_section_position, position);

                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) imageHolder.layout.getLayoutParams();
                params.leftMargin = ScreenUtil.dp2px(section.getMarginLeft());
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight());
                // Spacing depends on the row above: position 0 gets the title top margin, an image
                // directly after another image gets 0 dp on top and 10 dp below so stacked images
                // sit 10 dp apart, and an image after any other row gets 10 dp on both sides.
                if (position == 0) {
                    params.topMargin = ScreenUtil.dp2px(ProductSection.titleMarginTop);
                } else {
                    ProductSection lastSection = sections.get(position - 1);
                    if (lastSection.getSectionType() == TYPE_IMAGE) {
                        params.topMargin = ScreenUtil.dp2px(0);
                        params.bottomMargin = ScreenUtil.dp2px(10);
                    } else {
                        params.topMargin = ScreenUtil.dp2px(10);
                        params.bottomMargin = ScreenUtil.dp2px(10);
                    }
                }
                imageHolder.layout.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) imageHolder.deleteStub.getLayoutParams();
                params.rightMargin = ScreenUtil.dp2px(section.getMarginRight() - 18);
                imageHolder.deleteStub.setLayoutParams(params);

                imageHolder.deleteStub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDeleteStub(imageHolder.itemView, imageHolder.deleteStub);
                    }
                });

                // The controls are shown only when the section is selected; bindControls also tags
                // each control with the section and position for the listeners set right after.
                imageHolder.bindControls(section.isSelected(), section, position);
                imageHolder.setCallback(callback);
                imageHolder.bindListeners();

                ProductImage image = section.getImage();
                // The displayed width is the row width times the snapped scale. Before the first
                // layout pass the row width is 0, so the screen width minus the section's side
                // margins is used instead: with a 1080 px screen, 15 dp margins at density 3 (45
                // px each) and scale 0.5, the width is (1080 - 90) × 0.5 = 495 px. Only the width
                // is set here; the image's own width and height are passed to the loader.
                float scale = ProductEditActivity.snapImageScale(image.getImageScale());
                ViewGroup.LayoutParams params1 = imageHolder.image.getLayoutParams();

                int layoutWidth = imageHolder.layout.getWidth();
                // 需要整个页面展现后该值才>0
                params1.width = (int) ((layoutWidth == 0
                        ? ScreenUtil.getScreenWidth(context)
                        - ScreenUtil.dp2px(section.getMarginLeft())
                        - ScreenUtil.dp2px(section.getMarginRight())
                        : layoutWidth) * scale);
                imageHolder.image.setLayoutParams(params1);

                ImageLoadUtils.displayImageWithSizeAndTag(context, imageHolder.image, image.getImageUrl(), image.getImageWidth(), image.getImageHeight());
                // Binding a selected image tells the host that the selection changed, passing
                // false.
                if (callback != null && section.isSelected()) {
                    callback.onSelectionChange(false);
                }
                break;
            }
            case TYPE_TIME: {
                final TimeHolder timeHolder = (TimeHolder) holder;
                timeHolder.itemView.setTag(R.id.item_section_text, section);
                timeHolder.itemView.setTag(R.id.item_section_position, position);

                // A tap on the row outside the text clears this row's selection, border and delete
                // button at once without a rebind, then reports action 1 to the host; with no
                // callback set nothing changes.
                timeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductSection section = (ProductSection) v.getTag(R.id.item_section_text);
                        int position = (int) v.getTag(R.id.item_section_position);
                        if (callback != null) {
                            section.setSelected(false);
                            timeHolder.borderLayout.setShowBorder(false);
                            timeHolder.deleteButton.setVisibility(View.GONE);
                            callback.onSectionAction(section, position, 1);
                        }
                    }
                });

                // The watermark image's top margin comes straight from the section.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timeHolder.timeImage.getLayoutParams();
                params.topMargin = ScreenUtil.dp2px(section.getMarginTop());
                timeHolder.timeImage.setLayoutParams(params);

                params = (FrameLayout.LayoutParams) timeHolder.layout.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                // The text container's top is textMarginTop + marginTop - 35 dp, so 50 and 20 give
                // 35 dp. Both side margins are reset to 0 first so a recycled holder keeps none
                // from an earlier alignment. Align 0 is start with the text left margin, 2 is
                // top-center with a -9 dp right margin, and any other value is end with the text
                // right margin minus 18 dp.
                params.topMargin = ScreenUtil.dp2px(section.getTextMarginTop() + section.getMarginTop() - 25 - 10);
                if (section.getAlignType() == 0) {
                    params.gravity = Gravity.START;
                    params.leftMargin = ScreenUtil.dp2px(section.getTextMarginLeft());
                } else if (section.getAlignType() == 2) {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    params.rightMargin = ScreenUtil.dp2px(-9);
                } else {
                    params.rightMargin = ScreenUtil.dp2px(section.getTextMarginRight() - 18);
                    params.gravity = Gravity.END;
                }
                timeHolder.layout.setLayoutParams(params);

                timeHolder.timeText.setTextSize(section.getFontSize());
                timeHolder.timeText.getPaint().setFakeBoldText(section.getIsBold() == 1);
                timeHolder.timeText.setTextColor(Color.parseColor(section.getTextColor()));
                // Unlike the editor rows, the hint color is used as is even in preview.
                timeHolder.timeText.setHintTextColor(Color.parseColor(section.getTextHintColor()));
                //字体设置
                if (TextUtils.isEmpty(section.getFontId())) {
                    timeHolder.timeText.setTypeface(Typeface.DEFAULT);
                } else {
                    Typeface typeface = TypefaceCache.getTypeface(section.getFontLocalPath());
                    if (typeface == null) {
                        typeface = TypefaceCache.getTypefaceById(context, section.getFontId());
                    }
                    if (typeface != null) {
                        timeHolder.timeText.setTypeface(typeface);
                    } else {
                        timeHolder.timeText.setTypeface(Typeface.DEFAULT);
                    }
                }

                String textInfo = section.getTextInfo();
                ProductImage image = section.getImage();
                // The image spans the screen width and keeps its aspect ratio through an explicit
                // height with FIT_XY: a 750 × 300 image on a 1080 px screen is drawn at 1080 × 432
                // px. Without an image the image view is hidden.
                if (image != null) {
                    float layoutWidth = ScreenUtil.getScreenWidth(context);
                    float layoutHeight = layoutWidth * image.getImageHeight() / image.getImageWidth();

                    ViewGroup.LayoutParams params1 = timeHolder.timeImage.getLayoutParams();
                    params1.width = (int) layoutWidth;
                    params1.height = (int) layoutHeight;
                    timeHolder.timeImage.setLayoutParams(params1);
                    timeHolder.timeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    timeHolder.timeImage.setVisibility(View.VISIBLE);
                    ImageLoadUtils.displayImageDiskCached(context, timeHolder.timeImage, image.getImageUrl());
                } else {
                    timeHolder.timeImage.setVisibility(View.GONE);
                }
                // Text is assigned only when non-empty; otherwise the view keeps whatever it
                // already shows.
                if (!TextUtils.isEmpty(textInfo)) {
                    timeHolder.timeText.setText(textInfo);
                }

                // Tapping the text selects the time row: only the first other selected section
                // found is cleared and rebound, the border and delete button appear at once, and
                // action 2 is reported. This listener and the delete one use the section and
                // position captured at bind time, not the view tags.
                timeHolder.timeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 每次对内容区域的点击应当关闭编辑状态。
                        for (int i = 0; i < sections.size(); i++) {
                            ProductSection section1 = sections.get(i);
                            if (section1 != section && section1.isSelected()) {
                                section1.setSelected(false);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        section.setSelected(true);
                        timeHolder.borderLayout.setShowBorder(true);
                        timeHolder.deleteButton.setVisibility(View.VISIBLE);
                        if (callback != null) {
                            callback.onSectionAction(section, position, 2);
                        }
                    }
                });
                // Reports action 3 with the section and position captured at bind time.
                timeHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onSectionAction(section, position, 3);
                        }
                    }
                });

                // The border and delete button follow the selected flag on every bind, so calling
                // notifyItemChanged after changing selection is enough to redraw them.
                if (section.isSelected()) {
                    timeHolder.borderLayout.setShowBorder(true);
                    timeHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    timeHolder.borderLayout.setShowBorder(false);
                    timeHolder.deleteButton.setVisibility(View.GONE);
                }
                // Only the text container is hidden when the date text is not needed; the
                // watermark image is unaffected.
                timeHolder.layout.setVisibility(section.isNeedShowDateText() ? View.VISIBLE : View.GONE);

                break;
            }
        }
    }

    /**
     * Deletes a title, nick or body-text row through the host. A body-text row is refused with a
     * toast when it is the only one. A row with empty text is deleted at once; otherwise a
     * cancelable dialog asks first, its negative button only dismisses, and only its positive
     * button calls onSectionDelete. Both paths pass "" as the leftover text, whereas a backspace
     * delete passes the remaining text.
     */
    private void confirmDelete(ProductSection section, final int position) {
        // 只有一个正文时，不能删除
        if (section.getSectionType() == TYPE_TEXT) {
            int textCount = 0;
            for (ProductSection section1 : sections) {
                int type = section1.getSectionType();
                if (type == TYPE_TEXT) ++textCount;
            }
            if (textCount == 1) {
                ToastUtil.show("正文内容不能为空");
                return;
            }
        }
        if (TextUtils.isEmpty(section.getTextInfo())) {
            if (callback != null) {
                callback.onSectionDelete("", position);
            }
            return;
        }

        //删除弹窗
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.setTitleRes(R.string.tip_dlg_title)
                .setMessage("是否删除本段内容?", Gravity.CENTER)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSectionDelete("", position);
                        }
                    }
                }).setNegativeButtonRed("哦NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true).setCancelable(true);
        builder.build().show();
    }

    /**
     * Lets a row's stub act as the delete control for the row below it. For row N it looks up row
     * N + 1 on screen; if that row is body text whose own delete button is visible, which
     * onFocusChanged arranges only while its editor has focus, it runs confirmDelete for row N +
     * 1. In every other case, including a row not laid out, the stub is simply hidden. For
     * example, with body text at position 2 focused, tapping the stub on row 1 asks to delete row
     * 2.
     */
    private void updateDeleteStub(View currentView, View deleteStubView) {
        int position = (int) currentView.getTag(R.id.item_section_position) + 1;
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView == null) {
            deleteStubView.setVisibility(View.GONE);
            return;
        }
        ProductSection nextSection = (ProductSection) itemView.getTag(R.id.item_section_text);
        if (nextSection.getSectionType() == TYPE_TEXT) {
            View deleteButton = itemView.findViewById(R.id.item_section_text_delete);
            if (deleteButton.getVisibility() == View.VISIBLE) {
                confirmDelete(nextSection, position);
            } else {
                deleteStubView.setVisibility(View.GONE);
            }
        } else {
            deleteStubView.setVisibility(View.GONE);
        }

    }

    /**
     * A single multiplier shared by every title, nick and text editor.
     */
    private float getLineSpacing() {
        return 1.318f;
    }

    /**
     * Holds a title row's views; its own itemView field is assigned the same root view the base
     * class keeps. The border layout id is the same one used by nick and text rows, which
     * onFocusChanged relies on.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout layout;
        SectionEditText editText;
        View deleteButton;
        View deleteStub;

        TitleHolder(View view) {
            super(view);
            this.itemView = view;
            layout = view.findViewById(R.id.item_section_text_edit_layout);
            editText = view.findViewById(R.id.item_section_title_edit);
            deleteButton = view.findViewById(R.id.item_section_title_delete);
            deleteStub = view.findViewById(R.id.item_section_title_delete_stub);
        }
    }

    /**
     * Holds a nick row's views, using the shared border layout id.
     */
    class NickHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        SectionEditText editText;
        View deleteButton;
        View deleteStub;

        NickHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_section_text_edit_layout);
            editText = view.findViewById(R.id.item_section_nick_edit);
            deleteButton = view.findViewById(R.id.item_section_nick_delete);
            deleteStub = view.findViewById(R.id.item_section_nick_delete_stub);
        }
    }

    /**
     * Holds a body-text row's views, using the shared border layout id.
     */
    class TextHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        SectionEditText editText;
        View deleteButton;
        View deleteStub;

        TextHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_section_text_edit_layout);
            editText = view.findViewById(R.id.item_section_text_edit);
            deleteButton = view.findViewById(R.id.item_section_text_delete);
            deleteStub = view.findViewById(R.id.item_section_text_delete_stub);
        }
    }

    /**
     * Holds an image row's picture, five edit controls and a delete stub, and sends control taps
     * to its own callback reference, which the adapter sets again on every bind.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        ImageView changeButton;
        ImageView scaleButton;
        ImageView deleteButton;
        ImageView upButton;
        ImageView downButton;
        View deleteStub;

        private SectionCallback callback;

        ImageHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_section_image_layout);
            image = view.findViewById(R.id.item_section_image_iv);
            changeButton = view.findViewById(R.id.item_section_image_change);
            scaleButton = view.findViewById(R.id.item_section_image_scale);
            deleteButton = view.findViewById(R.id.item_section_image_delete);
            upButton = view.findViewById(R.id.item_section_image_up);
            downButton = view.findViewById(R.id.item_section_image_down);
            deleteStub = view.findViewById(R.id.item_section_image_delete_stub);

        }

        void setCallback(SectionCallback callback) {
            this.callback = callback;
        }

        /**
         * Resets both move buttons to enabled first because holders are recycled. It then disables
         * up at position 0, or at position 1 or 2 when the row above is a title or nick, and
         * disables down at the second-to-last position because the time row is below. For [title,
         * nick, image, text, time] the image at 2 has up disabled, and an image at 3 in that
         * five-item list would have down disabled. The root and picture are always visible; the
         * five controls only when isShow is true.
         */
        void bindControls(boolean isShow, ProductSection section, int position) {
            upButton.setBackgroundResource(R.drawable.product_section_image_up_normal);
            downButton.setBackgroundResource(R.drawable.product_section_image_down_normal);
            upButton.setEnabled(true);
            downButton.setEnabled(true);
            if (position <= 2 && position - 1 >= 0) {
                ProductSection lastSection = sections.get(position - 1);
                if (lastSection.getSectionType() == TYPE_TITLE || lastSection.getSectionType() == TYPE_NICK) {
                    upButton.setBackgroundResource(R.drawable.product_section_image_up_disable);
                    upButton.setEnabled(false);
                }
            } else if (position <= 0) {
                upButton.setBackgroundResource(R.drawable.product_section_image_up_disable);
                upButton.setEnabled(false);
            }
            if (position == sections.size() - 2) { // Time不能下移动
                downButton.setBackgroundResource(R.drawable.product_section_image_down_disable);
                downButton.setEnabled(false);
            }
            setViewState(itemView, true, section, position);
            setViewState(image, true, section, position);
            setViewState(changeButton, isShow, section, position);
            setViewState(scaleButton, isShow, section, position);
            setViewState(deleteButton, isShow, section, position);
            setViewState(upButton, isShow, section, position);
            setViewState(downButton, isShow, section, position);
        }

        /**
         * The section is tagged under item_section_image, a different key from the
         * item_section_text key the other rows use, and the listeners below read that key. A null
         * section leaves the old tags in place.
         */
        private void setViewState(View view, boolean isShow, ProductSection section, int position) {
            if (section != null) {
                view.setTag(R.id.item_section_image, section);
                view.setTag(R.id.item_section_position, position);
            }
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        /**
         * A tap on an unselected image clears the first other selected section found, selects this
         * one and rebinds it so its controls appear, then tells the host that the selection
         * changed and which image was chosen; a tap on an already selected image does nothing.
         */
        void bindListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (section.isSelected()) return;
                    // 每次对图片的选择应当关闭其他编辑的选中状态。
                    for (int i = 0; i < sections.size(); i++) {
                        ProductSection section1 = sections.get(i);
                        if (section1 != section && section1.isSelected()) {
                            section1.setSelected(false);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                    section.setSelected(true);
                    notifyItemChanged(position);
                    if (callback != null) {
                        callback.onSelectionChange(false);
                        callback.onImageSelect(section, position);
                    }
                }
            });
            // The remaining buttons forward the tagged section and position to the host without
            // changing anything here; scale also passes this holder, and up and down pass the
            // direction.
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (callback != null) {
                        callback.onImageChange(section, position);
                    }
                }
            });
            scaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (callback != null) {
                        callback.onImageScale(section, position, ImageHolder.this);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (callback != null) {
                        callback.onImageRemove(section, position);
                    }
                }
            });
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (callback != null) {
                        callback.onImageMove(section, position, true);
                    }
                }
            });
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSection section = (ProductSection) v.getTag(R.id.item_section_image);
                    int position = (int) v.getTag(R.id.item_section_position);
                    if (callback != null) {
                        callback.onImageMove(section, position, false);
                    }
                }
            });
        }
    }

    /**
     * Views of the time row: layout is the text container placed by alignment, borderLayout draws
     * the selection frame, and timeImage and timeText show the watermark picture and text.
     */
    class TimeHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        BorderRelativeLayout borderLayout;
        ImageView timeImage;
        TextView timeText;
        ImageView deleteButton;

        TimeHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_section_time_layout);
            borderLayout = view.findViewById(R.id.item_section_border_layout);
            timeImage = view.findViewById(R.id.item_section_time_iv);
            timeText = view.findViewById(R.id.item_section_time_tv);
            deleteButton = view.findViewById(R.id.item_section_time_delete);

        }

    }

    /**
     * Implemented by the host that owns the section list; the adapter only reports events and
     * makes its requests for list changes through onSectionAdd, onSectionDelete, onImageRemove and
     * onImageMove.
     */
    public interface SectionCallback {
        void onTextFocus(EditText editText);

        void onSectionAdd(ProductSection section, int position);

        void onSectionChange(ProductSection section, int position);

        void onSectionEdit(ProductSection section, EditText editText);

        /**
         * info is the text left over from the deleted row: the after text from onBackSpaceAtStart,
         * or "" when deletion comes from a delete button or the dialog.
         */
        void onSectionDelete(String info, int position);

        void onSectionClick(ProductSection section, int position);

        /**
         * action is 1 when the time row is tapped outside its text and deselected, 2 when its text
         * is tapped and it becomes selected, and 3 when its delete button is tapped.
         */
        void onSectionAction(ProductSection section, int position, int action);

        void onTextClick(EditText editText);

        void onImageSelect(ProductSection section, int position);

        void onImageChange(ProductSection section, int position);

        void onImageChanged(ProductImage image, int position);

        /**
         * Receives the holder so the host can work with the tapped image row's views directly.
         */
        void onImageScale(ProductSection section, int position, ImageHolder holder);

        void onImageRemove(ProductSection section, int position);

        void onImageMove(ProductSection section, int position, boolean isUp);

        void onContentChanged();

        /**
         * Called with false when an image is selected by a tap or bound while selected.
         */
        void onSelectionChange(boolean force);
    }
}
