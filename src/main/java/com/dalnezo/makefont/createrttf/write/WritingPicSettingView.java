/*
 * Shows a settings panel for the writing screen with four pages: brush head, thickness, writing
 * mode (speed or pressure) and guide-line overlays. Edits to brush style, thickness and press mode
 * go into working fields and reach the SettingListener at once through onSettingsChanged, while
 * the saved* fields hold the last values the server accepted. The brush grid and its first
 * selection are built from penStyle, penThickness and pressMode when the view is attached, so
 * setPenParams is meant to run before that. Saving compares working and saved values, posts any
 * change, and copies the posted* snapshot into saved* only after a successful reply. Toggling a
 * guide line flips a FontConfig flag and redraws the demo bitmap, which is then handed to the
 * listener.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.PressureSupport;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.CustomProgressBarWidthNew;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.write.handView.BrushConfig;

/**
 * 写字设置界面
 */
public class WritingPicSettingView extends FrameLayout implements View.OnClickListener{

    /*--------- view ---------*/
    private RadioButton penStyleRadio;  //笔形选择
    private RadioButton penThicknessRadio;  //笔粗选择
    private RadioButton penWriteStyleRadio; //写字风格选择
    private RadioButton auxiliaryLineRadio; //辅助线选择

    private RelativeLayout penHeadStyleLayout;  //笔头布局
    private GridView penHeadStyleGrid;  //笔头列表
    private RelativeLayout penStyleLeftLayout;  //笔头左箭头控件
    private RelativeLayout penStyleRightLayout; //笔头右箭头控件
    private ObservableScrollView penHeadScrollView; //笔头列表滚动view

    // 笔粗
    private View penThicknessLayout;
    private CustomProgressBarWidthNew thicknessProgressBar;

    // 写字风格
    private LinearLayout writeStyleLayout;
    private LinearLayout writeStyleSpeedLayout;
    private RadioButton writeStyleSpeedRadio;
    private LinearLayout writeStylePressLayout;
    private RadioButton writeStylePressRadio;

    // 辅助线
    private RelativeLayout auxiliaryLineLayout;
    private ImageView copywritingMiImage;
    private ImageView copywriting2Image;
    private ImageView copywriting11Image;

    /*--------- data ---------*/
    private Context context;
    /**
     * Side length in pixels of the square demo bitmap; while it is still 0, creating the bitmap
     * throws, and the listener receives null.
     */
    private int writingSize = 0;    //字大小

    /**
     * Compared with fixed version strings through StringUtil.compareNatural to pick between two
     * style codes for grid positions 0 and 1.
     */
    private String penVersion;
    private int penThickness;
    /**
     * Style code sent to the server, not a grid position; setupPenStyleGrid maps codes to
     * positions and back.
     */
    private int penStyle;
    /**
     * 0 means speed mode and 1 means pressure mode, as the speed and pressure clicks set it.
     */
    private int pressMode;
    private int writingId;  //正在修改的字id
    /**
     * Set in setupPenStyleGrid; until the view is attached it is 0, so the scroll calls that use
     * it go to x = 0.
     */
    private int columnWidth; //笔头grid里每个item的宽度

    // 保存需要的数值
    private int savedPenThickness;
    private int savedPenStyle;
    private int savedPressMode;
    // 正在提交的数值
    private int postedPenStyle;
    private int postedPenThickness;
    private int postedPressMode;
    /**
     * Owned by this view: it is recycled on the next render and on detach, so a listener must not
     * draw a reference it was given after either of those.
     */
    private Bitmap demoBitmap;  //示例字图片
    private SettingListener settingListener;
    /**
     * With pressModeUnsupported false, this being false means the device supports pressure but the
     * chosen brush head does not.
     */
    private boolean pressModeSupported;  //当前笔形支持压感
    private boolean pressModeUnsupported;  //设备不支持压感

    /**
     * Maps each tab radio id to the page index that setPenStyle shows (0 brush head, 1 thickness,
     * 2 writing style, 3 guide lines).
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_pen_style:
                            setPenStyle(0);
                            break;
                        case R.id.rb_pen_thickness:
                            setPenStyle(1);
                            break;
                        case R.id.rb_pen_write_style:
                            setPenStyle(2);
                            break;
                        case R.id.rb_auxiliary_line:
                            setPenStyle(3);
                            break;
                    }
                }
            };

    /**
     * Shows only the right arrow within 50 px of the left edge, only the left arrow once scrollX
     * passes the view width minus 50, and both in between; for example, with a width of 1000, a
     * scrollX of 960 exceeds 950 and hides the right arrow.
     */
    private ObservableScrollView.ScrollViewListener scrollListener =
            new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    int scrollX = scrollView.getScrollX();
                    int scrollRange = scrollView.getWidth();
                    if (scrollX < 50) {
                        penStyleRightLayout.setVisibility(View.VISIBLE);
                        penStyleLeftLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if (scrollX > scrollRange - 50) {
                            penStyleRightLayout.setVisibility(View.INVISIBLE);
                            penStyleLeftLayout.setVisibility(View.VISIBLE);
                        } else {
                            penStyleRightLayout.setVisibility(View.VISIBLE);
                            penStyleLeftLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

    /**
     * Ignores replies that arrive after the writing activity has stopped, and uses post so the
     * toast and field updates run on this view's UI thread.
     */
    private PersonalFontCallback saveCallback = new PersonalFontCallback() {
        @Override
        public void onCommResponse(boolean isSuccess, CommRequestResponse response) {
            if (!ActivityStack.isActivityRunning(ActivityFontCreateWritingPic.class)) {
                return;
            }
            post( new Runnable() {
                @Override
                public void run() {
                    // Any of three cases counts as failure: the transport reports failure, there
                    // is no response body, or the body reports failure.
                    if (!isSuccess || response == null || !response.isSuccess()) {
                        ToastUtil.showResIn(context, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                    } else {
                        // The saved* fields are updated only when a listener is set, so without
                        // one the next save still sees the same values as changed.
                        if (settingListener != null) {
                            savedPenStyle = postedPenStyle;
                            savedPenThickness = postedPenThickness;
                            savedPressMode = postedPressMode;
                            settingListener.onSettingsSaved();
                        }
                    }
                }
            } );
        }
    };

    public WritingPicSettingView(Context context) {
        this(context, null);
    }

    public WritingPicSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation and view lookups happen here, so every view field is set once construction ends;
     * the brush grid waits for attach.
     */
    public WritingPicSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so reattaching builds a new adapter and derives the selection
        // again from the current penStyle.
        setupPenStyleGrid();    //笔头选择
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Frees the pixels of the last demo bitmap, which also invalidates any copy of the
        // reference the listener kept.
        if (null != demoBitmap) {
            demoBitmap.recycle();
            demoBitmap = null;
        }
    }

    private void initViews() {
        // Inflates with this view as the root, so the layout's children become children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.writing_pic_setting, this);
        findViewById(R.id.save_settings_rl).setOnClickListener(this);

        penStyleRadio = ((RadioButton) findViewById(R.id.rb_pen_style));
        penThicknessRadio = ((RadioButton) findViewById(R.id.rb_pen_thickness));
        penWriteStyleRadio = ((RadioButton) findViewById(R.id.rb_pen_write_style));
        auxiliaryLineRadio = ((RadioButton) findViewById(R.id.rb_auxiliary_line));

        penHeadStyleLayout = (RelativeLayout) findViewById(R.id.pen_head_style_ll);
        penHeadStyleGrid = (GridView) findViewById(R.id.pen_head_style_gv);
        // A transparent selector leaves the adapter's selected state as the only highlight on the
        // brush cells.
        penHeadStyleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        penStyleLeftLayout = ((RelativeLayout) findViewById(R.id.rl_pen_style_left));
        penStyleLeftLayout.setOnClickListener(this);
        penStyleRightLayout = ((RelativeLayout) findViewById(R.id.rl_pen_style_right));
        penStyleRightLayout.setOnClickListener(this);
        penHeadScrollView = ((ObservableScrollView) findViewById(R.id.horizontal_scrollview_pen_head_style));

        // 笔粗
        penThicknessLayout = findViewById(R.id.pen_head_thickness_ll);
        thicknessProgressBar = ((CustomProgressBarWidthNew) findViewById(R.id.pen_head_thickness_cpbwn));
        // 设置粗细的取值范围
        thicknessProgressBar.setRange(((int) getResources().getDimension(R.dimen.width_66)),
                (int) (MainApplication.getInstance().getScreenWidth()
                        - getResources().getDimension(R.dimen.width_70)), 5, 30);

        // 写字风格
        writeStyleLayout = ((LinearLayout) findViewById(R.id.write_style_ll));
        writeStylePressLayout = ((LinearLayout) findViewById(R.id.write_style_press_ll));
        writeStylePressLayout.setOnClickListener(this);
        writeStylePressRadio = ((RadioButton) findViewById(R.id.write_style_press_rb));
        writeStyleSpeedLayout = ((LinearLayout) findViewById(R.id.write_style_speed_ll));
        writeStyleSpeedLayout.setOnClickListener(this);
        writeStyleSpeedRadio = ((RadioButton) findViewById(R.id.write_style_speed_rb));
        // Opens the adjust mode through the listener; it has no field because nothing else touches
        // this row.
        findViewById(R.id.write_style_adjust_ll).setOnClickListener(this);

        auxiliaryLineLayout = ((RelativeLayout) findViewById(R.id.auxiliary_line_ll));
        ((LinearLayout) findViewById(R.id.layout_popmenus_copywriting_mi)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_popmenus_copywriting_2)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_popmenus_copywriting_11)).setOnClickListener(this);
        copywritingMiImage = (ImageView) findViewById(R.id.img_popmenus_copywriting_mi);
        copywriting2Image = (ImageView) findViewById(R.id.img_popmenus_copywriting_2);
        copywriting11Image = (ImageView) findViewById(R.id.img_popmenus_copywriting_11);

        ((RadioGroup) findViewById(R.id.rg_pen_style)).setOnCheckedChangeListener(checkedChangeListener);
        penHeadScrollView.setScrollViewListener(scrollListener);
    }

    public void setPenParams(int writingId, String penVersion, int penStyle, int thickness, int pressMode) {
        this.writingId = writingId;
        this.penStyle = penStyle;
        savedPenStyle = penStyle;
        this.penThickness = thickness;
        savedPenThickness = thickness;
        this.pressMode = pressMode;
        savedPressMode = pressMode;
        this.penVersion = penVersion;
    }

    public void setWritingSize(int size) {
        writingSize = size;
        renderDemoBitmap();
    }

    public void setOnSettingListener(SettingListener listener) {
        settingListener = listener;
    }

    /**
     * Builds a new square ARGB_4444 bitmap and draws each enabled guide-line image stretched to
     * fill it, in the order mi, 2, 11, so later layers cover earlier ones. The listener is
     * notified after every attempt, with null when creation failed.
     */
    private void renderDemoBitmap() {
        try {
            // Releases the previous bitmap before a new one is made, so repeated toggles do not
            // pile up native pixel memory.
            if (demoBitmap != null && !demoBitmap.isRecycled()) {
                demoBitmap.recycle();
                demoBitmap = null;
            }
            demoBitmap = Bitmap.createBitmap(writingSize, writingSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(demoBitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (FontConfig.getInstance().isCopyWritingMi()) {
                try {
                    Bitmap bgbmp = BitmapUtils.loadRawBitmap(R.drawable.writing_demopath_bg);
                    // Each axis is scaled on its own, so the image always fills the square even if
                    // that distorts it; for example, a 300x300 image at writingSize 600 gets a
                    // scale of 2.0 on both axes.
                    if (bgbmp.getWidth() != writingSize || bgbmp.getHeight() != writingSize) {
                        float scalex = (float) writingSize / (float) bgbmp.getWidth();
                        float scaley = (float) writingSize / (float) bgbmp.getHeight();
                        Matrix m = new Matrix();
                        m.postScale(scalex, scaley);
                        canvas.drawBitmap(bgbmp, m, paint);
                    } else {
                        canvas.drawBitmap(bgbmp, 0, 0, paint);
                    }
                    canvas.save();
                    // The pixels are already copied onto demoBitmap, so the source image can be
                    // freed at once.
                    bgbmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (FontConfig.getInstance().isCopyWriting2()) {
                try {
                    Bitmap bgbmp = BitmapUtils.loadRawBitmap(R.drawable.writing_demopath_bg_2);
                    if (bgbmp.getWidth() != writingSize || bgbmp.getHeight() != writingSize) {
                        float scalex = (float) writingSize / (float) bgbmp.getWidth();
                        float scaley = (float) writingSize / (float) bgbmp.getHeight();
                        Matrix m = new Matrix();
                        m.postScale(scalex, scaley);
                        canvas.drawBitmap(bgbmp, m, paint);
                    } else {
                        canvas.drawBitmap(bgbmp, 0, 0, paint);
                    }
                    canvas.save();
                    bgbmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (FontConfig.getInstance().isCopyWriting11()) {
                try {
                    Bitmap bgbmp = BitmapUtils.loadRawBitmap(R.drawable.writing_demopath_bg_11);
                    if (bgbmp.getWidth() != writingSize || bgbmp.getHeight() != writingSize) {
                        float scalex = (float) writingSize / (float) bgbmp.getWidth();
                        float scaley = (float) writingSize / (float) bgbmp.getHeight();
                        Matrix m = new Matrix();
                        m.postScale(scalex, scaley);
                        canvas.drawBitmap(bgbmp, m, paint);
                    } else {
                        canvas.drawBitmap(bgbmp, 0, 0, paint);
                    }
                    canvas.save();
                    bgbmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            demoBitmap = null;
        }
        if (settingListener != null) {
            settingListener.onDemoBitmapReady(demoBitmap);
        }
    }

    /**
     * Shows one of the four pages and sets the checked, selected and pressed state on the matching
     * tab only; values outside 0 to 3 leave everything unchanged.
     */
    public void setPenStyle(int settingId) {
        switch (settingId) {
            case 0: // 笔形
                penHeadStyleLayout.setVisibility(View.VISIBLE);
                penThicknessLayout.setVisibility(View.INVISIBLE);
                writeStyleLayout.setVisibility(View.INVISIBLE);
                auxiliaryLineLayout.setVisibility(View.INVISIBLE);

                penStyleRadio.setChecked(true);
                penStyleRadio.setSelected(true);
                penStyleRadio.setPressed(true);
                penThicknessRadio.setChecked(false);
                penThicknessRadio.setSelected(false);
                penThicknessRadio.setPressed(false);
                penWriteStyleRadio.setChecked(false);
                penWriteStyleRadio.setSelected(false);
                penWriteStyleRadio.setPressed(false);
                auxiliaryLineRadio.setChecked(false);
                auxiliaryLineRadio.setSelected(false);
                auxiliaryLineRadio.setPressed(false);
                break;
            case 1: // 粗细
                penHeadStyleLayout.setVisibility(View.INVISIBLE);
                penThicknessLayout.setVisibility(View.VISIBLE);
                writeStyleLayout.setVisibility(View.INVISIBLE);
                auxiliaryLineLayout.setVisibility(View.INVISIBLE);

                penThicknessRadio.setChecked(true);
                penThicknessRadio.setSelected(true);
                penThicknessRadio.setPressed(true);
                penStyleRadio.setChecked(false);
                penStyleRadio.setSelected(false);
                penStyleRadio.setPressed(false);
                penWriteStyleRadio.setChecked(false);
                penWriteStyleRadio.setSelected(false);
                penWriteStyleRadio.setPressed(false);
                auxiliaryLineRadio.setChecked(false);
                auxiliaryLineRadio.setSelected(false);
                auxiliaryLineRadio.setPressed(false);
                break;
            case 2: // 写字风格
                penHeadStyleLayout.setVisibility(View.INVISIBLE);
                penThicknessLayout.setVisibility(View.INVISIBLE);
                writeStyleLayout.setVisibility(View.VISIBLE);
                auxiliaryLineLayout.setVisibility(View.INVISIBLE);

                penWriteStyleRadio.setChecked(true);
                penWriteStyleRadio.setSelected(true);
                penWriteStyleRadio.setPressed(true);
                penThicknessRadio.setChecked(false);
                penThicknessRadio.setSelected(false);
                penThicknessRadio.setPressed(false);
                penStyleRadio.setChecked(false);
                penStyleRadio.setSelected(false);
                penStyleRadio.setPressed(false);
                auxiliaryLineRadio.setChecked(false);
                auxiliaryLineRadio.setSelected(false);
                auxiliaryLineRadio.setPressed(false);
                break;
            case 3: // 辅助线
                penHeadStyleLayout.setVisibility(View.INVISIBLE);
                penThicknessLayout.setVisibility(View.INVISIBLE);
                writeStyleLayout.setVisibility(View.INVISIBLE);
                auxiliaryLineLayout.setVisibility(View.VISIBLE);

                penWriteStyleRadio.setChecked(false);
                penWriteStyleRadio.setSelected(false);
                penWriteStyleRadio.setPressed(false);
                penThicknessRadio.setChecked(false);
                penThicknessRadio.setSelected(false);
                penThicknessRadio.setPressed(false);
                penStyleRadio.setChecked(false);
                penStyleRadio.setSelected(false);
                penStyleRadio.setPressed(false);
                auxiliaryLineRadio.setChecked(true);
                auxiliaryLineRadio.setSelected(true);
                auxiliaryLineRadio.setPressed(true);
                break;
        }
    }

    /**
     * 设置笔头列表显示
     */
    private void setupPenStyleGrid() {
        // Also used as the column count, so all brush heads sit in one row that scrolls sideways
        // inside penHeadScrollView.
        int size = BrushConfig.brushDrawables.length; // 笔头样式个数
        int screenWidth = MainApplication.getInstance().getScreenWidth();
        screenWidth -= (int) MainApplication.getInstance().getResources().getDimension(R.dimen.width_80);
        int columnNum = 3;
        // Three columns fill the visible width left after the width_80 margin; for example, a 1080
        // px screen and a 120 px margin leave 960, giving 320 px columns and a grid 1920 px wide.
        columnWidth = screenWidth / columnNum;
        // The grid is fixed at six columns wide, which matches the six positions handled by the
        // click listener below.
        int gridWidth = columnWidth * 6;
        FrameLayout.LayoutParams gparams = new FrameLayout.LayoutParams(gridWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        penHeadStyleGrid.setLayoutParams(gparams);
        penHeadStyleGrid.setColumnWidth(columnWidth);
        penHeadStyleGrid.setStretchMode(GridView.NO_STRETCH);
        penHeadStyleGrid.setNumColumns(size);

        final BrushStyleAdapter adapter = new BrushStyleAdapter(context, BrushConfig.brushDrawables, BrushConfig.brushNames);
        penHeadStyleGrid.setAdapter(adapter);
        // 当前笔形在笔头列表中的位置
        int brushChooseIndex = 0;
        // Maps a style code to its grid position; positions 0 to 3 each accept two codes, which
        // the click listener chooses between, and code 5 and unknown codes fall back to position
        // 0.
        switch (penStyle) {
            case 0:
                brushChooseIndex = 5;
                break;
            case 1:
                brushChooseIndex = 4;
                break;
            case 2:
            case 8:
                brushChooseIndex = 0;
                break;
            case 3:
            case 9:
                brushChooseIndex = 2;
                break;
            case 4:
            case 10:
                brushChooseIndex = 3;
                break;
            case 6:
            case 7:
                brushChooseIndex = 1;
                break;
            case 5:
            default:
                brushChooseIndex = 0;
                break;
        }

        penHeadStyleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Reverse of the mapping above; positions 0 and 1 pick an older or newer code by
                // penVersion, and positions beyond 5 leave penStyle unchanged.
                switch (position) {
                    case 0:
                        EventReporter.reportEvent(context, null, 18);
                        // 按笔的版本选择笔形
                        if (StringUtil.compareNatural(penVersion, "4.7.0") >= 0) {
                            penStyle = 8;
                        } else {
                            penStyle = 2;
                        }
                        break;
                    case 1:
                        EventReporter.reportEvent(context, null, 23);
                        if (StringUtil.compareNatural(penVersion, "4.5.0") >= 0) {
                            penStyle = 7;
                        } else {
                            penStyle = 6;
                        }
                        break;
                    case 2:
                        EventReporter.reportEvent(context, null, 19);
                        penStyle = 9;
                        break;
                    case 3:
                        EventReporter.reportEvent(context, null, 20);
                        penStyle = 10;
                        break;
                    case 4:
                        EventReporter.reportEvent(context, null, 21);
                        penStyle = 1;
                        break;
                    case 5:
                        EventReporter.reportEvent(context, null, 22);
                        penStyle = 0;
                        break;
                }
                // Press mode is settled before notifying, so the listener receives the adjusted
                // pressMode together with the new style.
                setPressModeAfterItemChoose(position);
                notifySettingChanged(pressMode, penThickness, penStyle);
            }
        });

        // Applying the first selection can reset pressMode to 0, for example when the style maps
        // to position 4 and the given mode was 1; pressMode then differs from savedPressMode and
        // the next save posts it.
        setPressModeAfterItemChoose(brushChooseIndex);
        adapter.setSelectedPosition(brushChooseIndex);
        adapter.notifyDataSetChanged();

        // 初始笔粗
        thicknessProgressBar.setProgress(penThickness);
        thicknessProgressBar.setOnProgressChangedListener(new CustomProgressBarWidthNew.ProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // A progress of 0 is raised to 1, so the thickness reported and saved is never 0.
                if (progress == 0) {
                    progress = 1;
                }
                penThickness = progress;
                notifySettingChanged(pressMode, penThickness, penStyle);
            }
        });

        // Brings the guide-line icons in line with the FontConfig flags, which persist beyond this
        // view.
        if (FontConfig.getInstance().isCopyWritingMi()) {
            copywritingMiImage.setSelected(true);
        } else {
            copywritingMiImage.setSelected(false);
        }
        if (FontConfig.getInstance().isCopyWriting2()) {
            copywriting2Image.setSelected(true);
        } else {
            copywriting2Image.setSelected(false);
        }
        if (FontConfig.getInstance().isCopyWriting11()) {
            copywriting11Image.setSelected(true);
        } else {
            copywriting11Image.setSelected(false);
        }
    }

    /**
     * Grid positions 0 to 3 allow pressure and positions 4 and 5 do not. On a device without
     * pressure support the mode is forced to speed both here and in FontConfig; when only the
     * brush head lacks it, pressMode is reset but FontConfig is left alone.
     */
    private void setPressModeAfterItemChoose(int brushChooseIndex) {
        if (PressureSupport.getInstance().isPressSupported()) {
            pressModeUnsupported = false;
            // 如果当前笔形支持压感
            if (brushChooseIndex < 4) {
                pressModeSupported = true;
                // For a supporting brush head the current pressMode is kept and only the radio
                // rows are updated to match it.
                if (pressMode == 0) {
                    setPressModeChoose(1);
                } else {
                    setPressModeChoose(2);
                }
            } else {
                pressModeSupported = false;
                // 如果当前笔形不支持压感,则选择速度
                if (pressMode == 0) {
                    setPressModeChoose(1);
                } else {
                    pressMode = 0;
                    setPressModeChoose(1);
                }
            }
        } else {
            // 设备不支持压感，则强制设置为速度
            FontConfig.getInstance().setPressMode(0);
            pressMode = 0;
            pressModeSupported = false;
            pressModeUnsupported = true;
            setPressModeChoose(1);
        }
    }

    /**
     * Takes 1 for speed and 2 for pressure, unlike pressMode, which uses 0 and 1; any other value
     * changes nothing.
     */
    private void setPressModeChoose(int pressModeChoose) {
        switch (pressModeChoose) {
            case 1:
                writeStyleSpeedLayout.setSelected(true);
                writeStyleSpeedRadio.setChecked(true);
                writeStylePressLayout.setSelected(false);
                writeStylePressRadio.setChecked(false);
                break;
            case 2:
                writeStyleSpeedLayout.setSelected(false);
                writeStyleSpeedRadio.setChecked(false);
                writeStylePressLayout.setSelected(true);
                writeStylePressRadio.setChecked(true);
                break;
        }
    }

    /**
     * 未保存状态下通知笔迹刷新
     *
     * @param pressMode  压感类型
     * @param thickness  笔粗
     * @param brushStyle 笔形
     */
    private void notifySettingChanged(int pressMode, int thickness, int brushStyle) {
        if (settingListener != null) {
            settingListener.onSettingsChanged(pressMode, thickness, brushStyle);
        }
    }

    /**
     * Scrolls past the first three columns so the last three brush heads are in view.
     */
    public void scrollToRightEnd() {
        penHeadScrollView.scrollTo(columnWidth * 3, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_popmenus_copywriting_11: // 参照字11
                // The flag is flipped first so the icon state and the redraw both read the new
                // value.
                FontConfig.getInstance().setCopyWriting11(!FontConfig.getInstance().isCopyWriting11());
                if (FontConfig.getInstance().isCopyWriting11()) {
                    copywriting11Image.setSelected(true);
                } else {
                    copywriting11Image.setSelected(false);
                }
                renderDemoBitmap();
                EventReporter.reportEvent(context, null, 109);
                break;
            case R.id.layout_popmenus_copywriting_2: //参照字2
                FontConfig.getInstance().setCopyWriting2(!FontConfig.getInstance().isCopyWriting2());
                if (FontConfig.getInstance().isCopyWriting2()) {
                    copywriting2Image.setSelected(true);
                } else {
                    copywriting2Image.setSelected(false);
                }
                renderDemoBitmap();
                EventReporter.reportEvent(context, null, 109);
                break;
            case R.id.layout_popmenus_copywriting_mi: // 参照字米
                FontConfig.getInstance().setCopyWritingMi(!FontConfig.getInstance().isCopyWritingMi());
                if (FontConfig.getInstance().isCopyWritingMi()) {
                    copywritingMiImage.setSelected(true);
                } else {
                    copywritingMiImage.setSelected(false);
                }
                renderDemoBitmap();
                EventReporter.reportEvent(context, null, 109);
                break;
            case R.id.rl_pen_style_left: // 笔头列表左滚
                penHeadScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.rl_pen_style_right: // 笔头列表右滚
                penHeadScrollView.smoothScrollTo(columnWidth * 3, 0);
                break;
            case R.id.save_settings_rl: // 保存设置
                // Reports one event per changed field, and posts only if at least one of style,
                // thickness and press mode differs from its saved value.
                boolean isStyleChanged = false;
                if (penStyle != savedPenStyle) {
                    EventReporter.reportEvent(context, null, 106);
                    isStyleChanged = true;
                }
                if (penThickness != savedPenThickness) {
                    EventReporter.reportEvent(context, null, 107);
                    isStyleChanged = true;
                }
                if (pressMode != savedPressMode) {
                    EventReporter.reportEvent(context, null, 108);
                    isStyleChanged = true;
                }
                if (isStyleChanged) {
                    // Captured before posting so the success callback records exactly what was
                    // sent.
                    postedPenStyle = penStyle;
                    postedPenThickness = penThickness;
                    postedPressMode = pressMode;
                    PersonalFontLogic.getInstance().postPersonalFontBrushInfo(writingId, penStyle, penThickness, pressMode, saveCallback);
                } else {
                    if (settingListener != null) {
                        settingListener.onSaveUnchanged();
                    }
                }
                break;
            case R.id.write_style_press_ll: // 压感
                // Clicks within 300 ms of the previous one are dropped so a double tap does not
                // apply twice.
                if (AppUtil.isRapidClick(300)) {
                    return;
                }
                // Pressure is applied only when both device and brush head support it; otherwise
                // the toast names which of the two lacks it.
                if (pressModeSupported) {
                    setPressModeChoose(2);
                    pressMode = 1;
                    notifySettingChanged(pressMode, penThickness, penStyle);
                } else if (pressModeUnsupported) {
                    ToastUtil.showIn(context, "您的设备不支持压感模式", 1);
                } else {
                    ToastUtil.showIn(context, "您的笔头样式不支持压感模式", 1);
                }
                break;
            case R.id.write_style_speed_ll: // 速度
                if (AppUtil.isRapidClick(300)) {
                    return;
                }
                // Only matters when pressure is available; in every other case
                // setPressModeAfterItemChoose has already forced speed.
                if (pressModeSupported) {
                    setPressModeChoose(1);
                    pressMode = 0;
                    notifySettingChanged(pressMode, penThickness, penStyle);
                }
                break;
            case R.id.write_style_adjust_ll: // 微调
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (settingListener != null) {
                    settingListener.onAdjustRequested(true);
                }
                break;
        }
    }

    /**
     * Callbacks through which the panel reports the demo bitmap, adjust requests, unsaved edits
     * and save outcomes to its host.
     */
    interface SettingListener {
        void onDemoBitmapReady(Bitmap bitmap);
        void onAdjustRequested(boolean adjustMode);
        void onSettingsChanged(int pressMode, int thickness, int brushStyle);
        void onSaveUnchanged();
        void onSettingsSaved();
    }
}
