/*
 * Runs the handwriting pad for one font. onCreate reads the FontItem extra and fills in brush
 * settings from FontConfig where the item has none; loadChars then picks the character list from
 * TtfDatabase. showChar displays one entry, as its saved PNG or an empty pad. saveCurrent stores
 * the pad's strokes before each move away: previous, next, preview, generate and back. A picked
 * gallery image can stand in for strokes: openPicture places it over the pad and savePicture cuts
 * the character out. Generate hands the written count to FontCreatePayLogic, and onActivityResult
 * passes its results on.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.NoteInfoBean;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.commpaylogic.FontCreatePayLogic;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.handView.BrushConfig;
import com.dalnezo.makefont.createrttf.write.handView.HandWriteView;
import com.dalnezo.makefont.createrttf.write.view.NotePopupWindow;
import com.dalnezo.makefont.createrttf.write.view.WillWriteFlagTextView;
import com.dalnezo.makefont.javaBean.FontItem;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 写字板：逐字书写，写好的字存为 PNG 并在 TtfDatabase 中记为已写。
 * Extras: font_bean (FontItem), char_index.
 */
public class ActivityFontCreateWritingPic extends BaseActivity implements View.OnClickListener {
    /** A character was saved locally and not yet uploaded; the pay/upload flow clears it. */
    public static boolean hasUnsavedWriting;
    private static final int REQUEST_PICK_PICTURE = 2001;
    /**
     * The writing goal shown in the progress text. It is also the limit passed to
     * countWrittenChars, and a result of at least this value unlocks the full list.
     */
    private static final int TARGET_COUNT = 100;

    private FontItem fontItem;
    private int userId, fontId, charIndex, brushType, brushWidth, pressMode, writtenCount;
    private ArrayList<FileUtil.CharEntry> chars = new ArrayList<>();

    private HandWriteView handWriteView;
    private WritingMatrixImageView matrixView;
    private WritingPicSettingView settingView;
    private WillWriteFlagTextView charText;
    private TextView pinyinText, progressText;
    private ImageView guideImage, noteImage;
    private View pictureSaveView;
    private NotePopupWindow notePopup;
    private WriteAnimTips animTips;
    private FontCreatePayLogic payLogic;

    /**
     * The file name is the code read as hexadecimal, written in decimal: code "4e00" gives
     * 19968.png in the font's chars directory. A code that is not hex throws
     * NumberFormatException.
     */
    public static String buildCharImagePath(int fontId, String code) {
        return StoragePaths.getCharsDir(String.valueOf(fontId)) + Integer.parseInt(code, 16) + ".png";
    }

    /** Re-encodes the PNG at path in place. */
    public static void compressCharImage(String path) {
        // A file that cannot be decoded is left as it is. Otherwise it is rewritten at quality 100
        // and the bitmap is freed.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            BitmapUtils.savePngWithDirs(bitmap, path, 100);
            bitmap.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_create_writing_pic);
        fontItem = (FontItem) getIntent().getSerializableExtra("font_bean");
        // Filled in before the FontItemNormalizer is built from the item, so the normalizer
        // receives a width.
        if (fontItem.brushWidth == null) {
            fontItem.brushWidth = "" + FontConfig.getInstance().getBrushWidth();
        }
        FontItemNormalizer normalizer = new FontItemNormalizer(fontItem);
        charIndex = getIntent().getIntExtra("char_index", 0);
        userId = UserInfo.getInstance().getUserId();
        fontId = Integer.parseInt(fontItem.fontId);
        // Each setting falls back to the FontConfig value when the item's string is missing or not
        // a number.
        brushType = intOf(fontItem.brushType, FontConfig.getInstance().getBrushTypeId());
        brushWidth = intOf(fontItem.brushWidth, FontConfig.getInstance().getBrushWidth());
        pressMode = intOf(fontItem.mode, FontConfig.getInstance().getPressMode());
        new WriteFontDirLoader(normalizer).cacheFontFiles();
        animTips = new WriteAnimTips(this, getDisposables());
        // initViews must run before loadChars, because showChar writes into the views it looks up.
        initViews();
        loadChars();
    }

    private static int intOf(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.writing_pic_name)).setText(fontItem.fontName);
        progressText = findViewById(R.id.writing_pic_progress);
        charText = findViewById(R.id.writing_pic_char);
        pinyinText = findViewById(R.id.writing_pic_pinyin);
        noteImage = findViewById(R.id.writing_pic_note);
        guideImage = findViewById(R.id.writing_pic_guide);
        handWriteView = findViewById(R.id.writing_pic_hand);
        matrixView = findViewById(R.id.writing_pic_matrix);
        pictureSaveView = findViewById(R.id.writing_pic_picture_save);
        settingView = findViewById(R.id.writing_pic_setting_view);
        int[] clickIds = {R.id.writing_pic_back, R.id.writing_pic_prev, R.id.writing_pic_next, R.id.writing_pic_undo,
                R.id.writing_pic_clear, R.id.writing_pic_setting, R.id.writing_pic_picture, R.id.writing_pic_picture_save,
                R.id.writing_pic_preview, R.id.writing_pic_generate, R.id.writing_pic_note};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        handWriteView.setRecordStrokes(true);
        handWriteView.setWriteEnable(true);
        // Applied before the pad is laid out; the layout listener below only sizes it.
        applyBrush(brushType, brushWidth, pressMode);
        // The pad is square: once laid out, the stroke bitmap and the guide grid take its width.
        handWriteView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int size = handWriteView.getWidth();
                if (size > 0) {
                    handWriteView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    handWriteView.setInitBitmapSize(size);
                    handWriteView.clear();
                    settingView.setWritingSize(size);
                }
            }
        });

        settingView.setPenParams(fontId, fontItem.createVersion, brushType, brushWidth, pressMode);
        settingView.setOnSettingListener(new WritingPicSettingView.SettingListener() {
            @Override
            public void onDemoBitmapReady(Bitmap bitmap) {
                // The setting view recycles its bitmap on the next render, so the pad keeps a copy.
                guideImage.setImageBitmap(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
            }

            @Override
            public void onAdjustRequested(boolean adjustMode) {
                // adjustMode is not used here; either way the settings panel closes.
                settingView.setVisibility(View.GONE);
            }

            @Override
            public void onSettingsChanged(int press, int thickness, int brushStyle) {
                // Changes apply to the pad at once but are stored only by onSettingsSaved.
                applyBrush(brushStyle, thickness, press);
            }

            @Override
            public void onSaveUnchanged() {
                settingView.setVisibility(View.GONE);
            }

            @Override
            public void onSettingsSaved() {
                // Stores the values last applied through applyBrush, both as defaults and on the
                // FontItem, which the preview button passes on.
                FontConfig.getInstance().setBrushTypeId(brushType);
                FontConfig.getInstance().setBrushWidth(brushWidth);
                FontConfig.getInstance().setPressMode(pressMode);
                fontItem.brushType = "" + brushType;
                fontItem.brushWidth = "" + brushWidth;
                fontItem.mode = "" + pressMode;
                settingView.setVisibility(View.GONE);
            }
        });

        notePopup = new NotePopupWindow(this);
        notePopup.wrapContentView(getLayoutInflater().inflate(R.layout.will_writing_note, null));
    }

    /**
     * Keeps the fields in step with the pad, so onSettingsSaved stores what is actually in use.
     * press 1 turns pressure on; any other value turns it off.
     */
    private void applyBrush(int type, int width, int press) {
        brushType = type;
        brushWidth = width;
        pressMode = press;
        handWriteView.setBrushType(type);
        handWriteView.setBrushWidth(BrushConfig.computeBrushWidth(type, width));
        handWriteView.setUsePress(press == 1);
    }

    /** The first 100 characters, or all of them once 100 are written, a TTF was imported or upSc is "1". */
    private void loadChars() {
        // writtenCount is the table-wide total; firstWritten decides how long the list is.
        writtenCount = TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId);
        int firstWritten = TtfDatabase.getInstance().countWrittenChars("" + userId, "" + fontId, "" + TARGET_COUNT);
        boolean all = firstWritten >= TARGET_COUNT || "1".equals(fontItem.ttfIsInput) || "1".equals(fontItem.upSc);
        chars = TtfDatabase.getInstance().queryCharsInfo(userId, fontId, all ? "6886" : "" + TARGET_COUNT);
        // An empty list closes the screen. Returning here keeps showChar away from an empty list.
        if (chars.size() == 0) {
            ToastUtil.showIn(this, getString(R.string.writing_pic_no_chars), ToastUtil.longDuration);
            finish();
            return;
        }
        // The requested index is clamped into range: char_index 150 with 100 characters shows
        // index 99, and a negative index shows 0.
        showChar(Math.max(0, Math.min(charIndex, chars.size() - 1)));
    }

    private void showChar(int index) {
        charIndex = index;
        FileUtil.CharEntry entry = chars.get(index);
        charText.setText(entry.character);
        pinyinText.setText(entry.pinyin);
        noteImage.setVisibility(FontCharDatabase.getInstance().getNoteInfo(entry.character) != null ? View.VISIBLE : View.GONE);
        // The previous character's strokes are cleared first.
        handWriteView.clearAll();
        if (TtfDatabase.getInstance().isCharWritten(userId, fontId, entry.code)) {
            // A written character shows its saved PNG. If the file is missing, decodeFile gives
            // null and that null is what the pad receives.
            handWriteView.setImageWritten(BitmapFactory.decodeFile(buildCharImagePath(fontId, entry.code)));
            handWriteView.setShowWrittenImage(true);
        } else {
            handWriteView.setShowWrittenImage(false);
            handWriteView.clear();
        }
        // Example: index 4 of 100 characters with 37 written fills the string's placeholders with
        // 5, 100, 37 and 100.
        progressText.setText(getString(R.string.writing_pic_progress, index + 1, chars.size(), writtenCount, TARGET_COUNT));
        // Remembers the index under a key built from the font id and user id, for example
        // "12local_char_index7".
        PreferencesUtil.putInt(this, fontItem.getFontId() + "local_char_index" + userId, index);
    }

    /** Saves the strokes on the pad as the current character's PNG; a shown, already written character is kept. */
    private void saveCurrent() {
        // Nothing is written while the stored image is on show or the pad has no strokes. This
        // way, browsing through written characters does not overwrite them.
        if (handWriteView.isShowWrittenImage() || handWriteView.getStrokeCount() <= 0) {
            return;
        }
        String code = chars.get(charIndex).code;
        handWriteView.saveWrittenChar(this, userId, fontId, code, buildCharImagePath(fontId, code), false);
        hasUnsavedWriting = true;
        // The count is re-read from the table after the save and feeds the tip.
        writtenCount = TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId);
        animTips.showCountTip(fontId, writtenCount, TARGET_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writing_pic_back:
                onBackPressed();
                break;
            case R.id.writing_pic_prev:
                saveCurrent();
                // At the first character the same character is shown again. This reloads it, so
                // the strokes just saved appear as its stored image.
                if (charIndex > 0) {
                    showChar(charIndex - 1);
                } else {
                    showChar(charIndex);
                }
                break;
            case R.id.writing_pic_next:
                saveCurrent();
                if (charIndex < chars.size() - 1) {
                    showChar(charIndex + 1);
                } else {
                    // At the last character the same reload happens, followed by a toast.
                    showChar(charIndex);
                    ToastUtil.showIn(this, getString(R.string.writing_pic_last_char), ToastUtil.defaultDuration);
                }
                break;
            case R.id.writing_pic_undo:
                // undo returns -1 when there is no stroke to undo.
                if (handWriteView.undo() == -1) {
                    ToastUtil.showIn(this, getString(R.string.writing_pic_no_undo), ToastUtil.defaultDuration);
                }
                break;
            case R.id.writing_pic_clear:
                // Dropping the shown-image flag lets saveCurrent store the new strokes later.
                handWriteView.setShowWrittenImage(false);
                handWriteView.clear();
                handWriteView.clearAll();
                break;
            case R.id.writing_pic_setting:
                settingView.setVisibility(settingView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.writing_pic_note:
                NoteInfoBean note = FontCharDatabase.getInstance().getNoteInfo(chars.get(charIndex).character);
                // Characters without a note show nothing; showChar also hides the note button for
                // them.
                if (note != null) {
                    notePopup.showNote(noteImage, note.mNote);
                }
                break;
            case R.id.writing_pic_picture:
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_PICTURE);
                break;
            case R.id.writing_pic_picture_save:
                savePicture();
                break;
            case R.id.writing_pic_preview:
                // Saved first so the preview includes the current character.
                saveCurrent();
                Intent preview = new Intent(this, ActivityWritingPreview.class);
                preview.putExtra("font_bean", fontItem);
                preview.putExtra("writed_num", writtenCount);
                preview.putExtra("position", charIndex);
                startActivity(preview);
                break;
            case R.id.writing_pic_generate:
                saveCurrent();
                // Reloaded so the just-saved strokes show as the stored image. The pay logic is
                // rebuilt on every press, and its callbacks do nothing here.
                showChar(charIndex);
                payLogic = new FontCreatePayLogic(this, true, fontItem.fontId, writtenCount, TARGET_COUNT,
                        new FontCreatePayLogic.PayFlowCallback() {
                            @Override
                            public void onPayCheckDone(boolean needBuy) {
                            }

                            @Override
                            public void onProceed() {
                            }
                        });
                // onActivityResult hands request codes 188 and 9998 to this payLogic.
                payLogic.checkFontPayState(false);
                break;
        }
    }

    /** Cuts the current character out of the imported picture as placed in the pad. */
    private void savePicture() {
        matrixView.saveCharImage(fontId, chars.get(charIndex).code, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // On success the flag and the count are updated, picture mode closes and the
                // character reloads to show its stored image. On failure picture mode stays open.
                hasUnsavedWriting = true;
                writtenCount = TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId);
                closePicture();
                showChar(charIndex);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showIn(ActivityFontCreateWritingPic.this, getString(R.string.writing_pic_picture_failed), ToastUtil.defaultDuration);
            }
        });
    }

    private void closePicture() {
        // Frees the loaded picture and brings back the pad.
        matrixView.release();
        pictureSaveView.setVisibility(View.GONE);
        handWriteView.setVisibility(View.VISIBLE);
    }

    private void openPicture(Bitmap bitmap) {
        int size = handWriteView.getWidth();
        // Fits the whole picture inside the square pad: a 900 pad and an 1800×1200 picture give
        // min(0.5, 0.75) = 0.5.
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        matrixView.setVisibility(View.VISIBLE);
        matrixView.setCutRect(new Rect(0, 0, size, size));
        matrixView.loadBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), scale);
        // INVISIBLE rather than GONE keeps the pad's laid-out size, so getWidth keeps returning
        // it.
        handWriteView.setVisibility(View.INVISIBLE);
        pictureSaveView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The stream is closed once decoded. A null bitmap means the data was not a
                // readable image.
                in.close();
                if (bitmap != null) {
                    openPicture(bitmap);
                } else {
                    ToastUtil.showIn(this, getString(R.string.writing_pic_picture_failed), ToastUtil.defaultDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showIn(this, getString(R.string.writing_pic_picture_failed), ToastUtil.defaultDuration);
            }
        } else if (requestCode == 188 && resultCode == RESULT_OK && payLogic != null) {
            // Code 188 acts only on RESULT_OK, while for 9998 any other result resets the pay
            // logic. Both need the payLogic made by an earlier generate press.
            payLogic.startCreate();
        } else if (requestCode == 9998 && payLogic != null) {
            if (resultCode == RESULT_OK) {
                payLogic.startUploadFlow();
            } else {
                payLogic.resetCreating();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always saves pending strokes and reports RESULT_OK.
        saveCurrent();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes away so its window is not left attached;
        // then the pad releases its resources.
        if (notePopup.isShowing()) {
            notePopup.dismiss();
        }
        handWriteView.release();
        super.onDestroy();
    }
}
