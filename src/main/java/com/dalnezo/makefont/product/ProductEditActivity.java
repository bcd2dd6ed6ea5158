/*
 * Edits a post built from an ordered list of sections held in a Product, shown as RecyclerView
 * rows inside a custom scroll view, with a bottom menu and a keyboard/panel switcher for
 * templates, colours, fonts and text styles. onCreate must run initData before initViews and
 * bindProductToViews, because binding reads the loaded product. Adapter callbacks change
 * product.getSections() and then notify the matching adapter ranges, and most edits clear the
 * per-user template cache kept under "productCache" plus the user id. Preview and publish share
 * one path: preview mode, hidden menu, a 300 ms wait, a JPEG screenshot of contentView, then
 * either the preview screen or an upload through ProductManager. The actionBusy flag stops repeat
 * taps while that path runs.
 */
package com.dalnezo.makefont.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductContent;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.commbean.ProductTemplate;
import com.dalnezo.makefont.commbean.ProductTemplateContent;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.CacheManager;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ProductConfigStore;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.ActivityCameraDetail;
import com.dalnezo.makefont.createrttf.camera.ActivityFontCreateCameraGetFont;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicGetFont;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.product.image.AlbumsActivity;
import com.dalnezo.makefont.product.view.ProductEditBottomMenu;
import com.dalnezo.makefont.product.view.ProductEditColorPicker;
import com.dalnezo.makefont.product.view.ProductScrollView;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * 字说编辑发布页面
 */
public class ProductEditActivity extends BaseActivity implements View.OnClickListener {

    private ProductScrollView scrollView;
    private View contentView;
    private ImageView titleBgView;
    private RecyclerView sectionListView;
    private ProductSectionAdapter sectionAdapter;
    private ProductEditBottomMenu bottomMenu;
    private KPSwitchPanelLinearLayout panelRoot;
    private View templatePanel;
    private View colorPanel;
    private ProductEditColorPicker colorPicker;
    private View fontPanel;
    private Product product;
    /**
     * Tip popup anchored over the font button of the bottom menu; dismissFontTip dismisses it and
     * sets it back to null.
     */
    PopupWindow fontTipPopup;
    /**
     * Per-user store that holds the font-tip status and the idle product id used as a fallback
     * draft id when publishing.
     */
    private ProductConfigStore draftStore;
    /**
     * Holds a HashMap from template id to Product snapshot for each user, so switching back to an
     * earlier template can restore the content edited under it.
     */
    private CacheManager cacheManager;
    /**
     * Set by font and template selection so that the next onSectionEdit refreshes the menu with
     * false and skips clearing the cache; onSectionEdit sets it back to false after one use.
     */
    private boolean keepEditFocus;
    /**
     * Scroll offset saved when the bottom menu first leaves GONE in onSectionEdit;
     * restoreScrollAfterPanelHide scrolls back to it once the panel is gone.
     */
    private int savedScrollY;
    /**
     * Copy of savedScrollY taken in hideBottomMenu; it is applied only when restoreScrollPending
     * is set.
     */
    private int scrollYBeforeHide;
    /**
     * Set by the delayed check in hideBottomMenu when the menu is still visible 50 ms later; it
     * makes restoreScrollAfterPanelHide apply scrollYBeforeHide once and then clears itself.
     */
    private boolean restoreScrollPending;
    /**
     * Section index saved before the album screen opens for request code 2 or 3, so
     * onActivityResult knows where to put the image; -1 means none and is set again on any non-OK
     * result.
     */
    private int currentSectionPosition = -1;
    /**
     * Turned off for 1000 ms after a template switch, so the cache clear fired by rebinding the
     * views cannot wipe the snapshot that was just stored.
     */
    private boolean cacheClearEnabled = true;
    /**
     * Set when preview or publish starts and cleared when that flow ends, so a second tap on
     * either button is ignored while a screenshot or upload is in progress.
     */
    private boolean actionBusy;

    /**
     * Adapter callbacks; each one changes the shared sections list first and then tells the
     * adapter which positions moved or changed.
     */
    private ProductSectionAdapter.SectionCallback sectionListener = new ProductSectionAdapter.SectionCallback() {
        @Override
        public void onSectionClick(ProductSection section, int imageInsertIndex) {
            // The cache is cleared before the limit check, so a refused insert still drops the
            // template snapshots.
            onContentChanged();
            ArrayList<ProductSection> sections = product.getSections();
            // Checked before the insert: a list that already holds 154 or more sections is
            // refused, while at exactly 153 the insert still goes ahead.
            if (sections.size() > 153) {
                ToastUtil.show("添加段落已到上限");
                return;
            }
            // The new section takes its style from template paragraph style 2, and the
            // product-wide font id then replaces the section's own font id when one is set.
            section.applyStyle(section, product.getTemplate().getContent().getParagraph(2));
            section.setSelected(true);
            if (!TextUtils.isEmpty(product.getFontId())) {
                section.setFontId(product.getFontId());
            }
            // Ensures the text is an empty string rather than null, so later reads such as
            // TextUtils.isEmpty and string concatenation see "".
            if (TextUtils.isEmpty(section.getTextInfo())) {
                section.setTextInfo("");
            }
            sections.add(imageInsertIndex, section);
            // After the insert, every row from the insert index to the end is rebound so each
            // shows its new position; with 5 sections and an insert at 2 the list holds 6 and rows
            // 2 to 5 (count 4) are rebound.
            sectionAdapter.notifyItemInserted(imageInsertIndex);
            sectionAdapter.notifyItemRangeChanged(imageInsertIndex, sections.size() - imageInsertIndex);
        }

        @Override
        public void onSectionDelete(String textInfo, int deletePostion) {
            onContentChanged();
            ArrayList<ProductSection> sections = product.getSections();
            // A position past the end is ignored, so a stale callback cannot remove the wrong row.
            if (deletePostion >= sections.size()) {
                return;
            }
            int deleteLastSectionPosition = deletePostion - 1;
            if (deleteLastSectionPosition >= 0) {
                ProductSection deleteLastSection = sections.get(deleteLastSectionPosition);
                if (deleteLastSection.getSectionType() == 3) {
                    deleteLastSection.setTextInfo(deleteLastSection.getTextInfo() + textInfo);
                    deleteLastSection.setSelected(true);
                }
            }
            sections.remove(deletePostion);
            sectionAdapter.notifyItemRemoved(deletePostion);
            // With a previous section, rows from it to the end are rebound (for example, deleting
            // index 3 of 6 rebinds 2..4 after removal); deleting the first row rebinds the whole
            // list instead.
            if (deleteLastSectionPosition >= 0) {
                sectionAdapter.notifyItemRangeChanged(deleteLastSectionPosition, sections.size() - deleteLastSectionPosition);
            } else {
                sectionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSectionAdd(ProductSection section, int postion) {
            onContentChanged();
            ArrayList<ProductSection> sections = product.getSections();
            section.applyStyle(section, product.getTemplate().getContent().getParagraph(3));
            sections.add(postion, section);
            onSelectionChange(false);
            sectionAdapter.notifyItemInserted(postion);
            sectionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSectionChange(ProductSection section, int postion) {
            onContentChanged();
            ArrayList<ProductSection> sections = product.getSections();
            ProductTemplateContent content = product.getTemplate().getContent();
            section.applyStyle(section, content.getParagraph(3));
            sections.add(postion, section);
            ProductSection textSection = createSectionOfType(3);
            textSection.applyStyle(textSection, content.getParagraph(2));
            if (!TextUtils.isEmpty(product.getFontId())) {
                textSection.setFontId(product.getFontId());
            }
            if (TextUtils.isEmpty(textSection.getTextInfo())) {
                textSection.setTextInfo("");
            }
            sections.add(postion + 1, textSection);
            sectionAdapter.notifyItemInserted(postion);
            sectionAdapter.notifyItemInserted(postion + 1);
            // Both inserted rows and everything below are rebound; with an insert at 3 into 4
            // sections the list grows to 6 and rows 3..5 are rebound.
            sectionAdapter.notifyItemRangeChanged(postion, sections.size() - postion);
        }

        @Override
        public void onImageChange(ProductSection section, int postion) {
            onContentChanged();
            currentSectionPosition = postion;
            Intent intent = new Intent(ProductEditActivity.this, AlbumsActivity.class);
            startActivityForResult(intent, 3);
        }

        @Override
        public void onImageScale(ProductSection section, int postion, ProductSectionAdapter.ImageHolder holder) {
            ProductImage image = section.getImage();
            ImageView imageView = holder.image;
            // 图片板块包裹容器的最小高度
            int imageLayoutMinHeight = getResources().getDimensionPixelSize(R.dimen.width_152);
            // 当图片容器缩放到最小,且需要改变图片缩放比例才能成功缩放
            boolean justChangeImageScale = image.getImageScale() == 0f && holder.image.getHeight() <= imageLayoutMinHeight;
            // A stored scale of 0 means no size step has been chosen yet; if the view is already
            // at the minimum height in that state, nothing is changed.
            if (justChangeImageScale) {
                Logger.logError("cyl", "zoomButton abort ImageZoom1:" + image.getImageScale());
                ToastUtil.show("图片已是最小尺寸，无法再缩小");
                return;
            }

            // 图片缩放比例: 优先将比例规整至固定值 之后再轮换调整
            float imageScaleRang = snapImageScale(image.getImageScale());
            if (imageScaleRang == 0.4f) {
                imageScaleRang = 1.0f;
            } else if (imageScaleRang == 0.55f) {
                imageScaleRang = 0.4f;
            } else if (imageScaleRang == 0.7f) {
                imageScaleRang = 0.55f;
            } else if (imageScaleRang == 0.85f) {
                imageScaleRang = 0.7f;
            } else if (imageScaleRang == 1.0f) {
                imageScaleRang = 0.85f;
            }

            // 新图片宽度,高度
            float newImageWidth = holder.layout.getWidth() * imageScaleRang;
            // 按实际图片比例计算高度
            float originWidth = image.getImageWidth();
            float newImageHeight = image.getImageHeight() * newImageWidth / originWidth;

            Logger.logError("cyl", "zoomImageSection imageWidth:" + image.getImageWidth() +
                    ",imageHeight:" + image.getImageHeight() + ",newWidth:" + newImageWidth +
                    ",newHeight:" + newImageHeight + ",imageLayoutMinHeight:" + imageLayoutMinHeight);

            // When the next step would drop to the minimum height or below, an image with no
            // stored scale stops here, while one with a stored scale wraps back to full width
            // (1.0).
            if (newImageHeight <= imageLayoutMinHeight) {// 到达最小,不再缩小
                if (image.getImageScale() == 0) {
                    Logger.logError("cyl", "zoomButton abort ImageZoom2:" + imageScaleRang);
                    ToastUtil.show("图片已是最小尺寸，无法再缩小");
                    return;
                } else {
                    imageScaleRang = 1.0f;
                }
            }

            // The model keeps the new ratio, and the view width below is taken from that stored
            // value, so model and view match.
            image.setImageScale(imageScaleRang);
            Logger.logError("cyl", "zoomButton end ImageZoom:" + imageScaleRang);

            // 设置容器宽度
            onSelectionChange(false);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = (int) (holder.layout.getWidth() * image.getImageScale());
            imageView.setLayoutParams(layoutParams);

            onContentChanged();
        }

        @Override
        public void onImageChanged(ProductImage image, int postion) {
            onContentChanged();
            onSelectionChange(false);
            ProductSection section = product.getSections().get(postion);
            section.setImage(image);
            sectionAdapter.notifyItemChanged(postion);
        }

        @Override
        public void onImageRemove(ProductSection section, int postion) {
            onContentChanged();
            onSelectionChange(false);
            final String imagePath = section.getImage().getImageUrl();
            ArrayList<ProductSection> sections = product.getSections();
            sections.remove(postion);
            sectionAdapter.notifyItemRemoved(postion);
            sectionAdapter.notifyItemRangeChanged(postion, sections.size() - postion);
            // File deletion runs off the main thread; a failed delete is only logged and does not
            // bring the section back.
            new Thread() {
                @Override
                public void run() {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            Logger.logError("cyl", "deleteImageSection fail");
                        }
                    }
                }
            }.start();
        }

        @Override
        public void onImageMove(ProductSection section, int position, boolean up) {
            onContentChanged();
            if (up) {
                ArrayList<ProductSection> sections = product.getSections();
                ProductSection lastSection = sections.get(position - 1);
                sections.set(position - 1, section);
                sections.set(position, lastSection);
                // notifyItemMoved animates the swap, and the range change then refreshes the
                // position data held by each moved row.
                sectionAdapter.notifyItemMoved(position, position - 1);
                int changefrom = position - 1;
                int changedCount = sections.size() - changefrom;
                sectionAdapter.notifyItemRangeChanged(changefrom, changedCount);
            } else {
                ArrayList<ProductSection> sections = product.getSections();
                ProductSection nextSection = sections.get(position + 1);
                sections.set(position + 1, section);
                sections.set(position, nextSection);
                sectionAdapter.notifyItemMoved(position, position + 1);
                sectionAdapter.notifyItemRangeChanged(position, sections.size() - position);
            }
        }

        @Override
        public void onImageSelect(ProductSection section, int position) {
            onContentChanged();
            if (bottomMenu.getVisibility() == View.VISIBLE) {
                hideBottomMenu();
            }
        }

        @Override
        public void onSectionAction(ProductSection section, int postion, int type) {
            switch (type) {
                case 2:// 点击空白
                    if (bottomMenu.getVisibility() == View.VISIBLE) {
                        hideBottomMenu();
                        return;
                    }
                    break;
                case 1:// 点击手写时间
                    onContentChanged();
                    ArrayList<ProductSection> sections = product.getSections();
                    // The time section is last in a new product (createProductFromFont), so size -
                    // 2 is the section just above it; for [1, 2, 3, 5] that is index 2.
                    int lastSectionPostion = sections.size() - 2;
                    if (lastSectionPostion < 0) {
                        Logger.logError(ProductEditActivity.class.getSimpleName(), "clickTimeSection error , lastSectionIndex:" + lastSectionPostion);
                        return;
                    }
                    ProductSection lastSection = sections.get(lastSectionPostion);
                    // An empty text section just above the time line is reused by selecting it,
                    // unless it already has focus; otherwise a new empty text section is inserted
                    // at size - 1, just above the last section.
                    if (lastSection.getSectionType() == 3) {
                        if (TextUtils.isEmpty(lastSection.getTextInfo())) {
                            ProductSection focusedSection = getFocusedSection();
                            if (focusedSection != null && focusedSection == lastSection) {
                                return;
                            }

                            // Image selection is cleared first so that only the text section shows
                            // as selected.
                            for (int index = 0; index < sections.size(); index++) {
                                ProductSection s = sections.get(index);
                                if (s.getSectionType() == 4 && s.isSelected()) {
                                    s.setSelected(false);
                                    sectionAdapter.notifyItemChanged(index);
                                }
                            }
                            lastSection.setSelected(true);
                            sectionAdapter.notifyItemChanged(lastSectionPostion);
                        } else {
                            onSectionClick(createSectionOfType(3), lastSectionPostion + 1);
                        }
                    } else {
                        for (int index = 0; index < sections.size(); index++) {
                            ProductSection s = sections.get(index);
                            if (s.getSectionType() == 4 && s.isSelected()) {
                                s.setSelected(false);
                                onSelectionChange(false);
                                sectionAdapter.notifyItemChanged(index);
                            }
                        }
                        onSectionClick(createSectionOfType(3), lastSectionPostion + 1);
                    }
                    break;
                case 3:// 手写时间编辑完成
                    // Finishing the time edit deselects the section and turns off its date-text
                    // display, then rebinds its row.
                    section.setSelected(false);
                    section.setNeedShowDateText(false);
                    sectionAdapter.notifyItemChanged(postion);
                    break;
            }
        }

        @Override
        public void onSelectionChange(boolean focusable) {
            scrollView.setEnableScroll(focusable);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setEnableScroll(true);
                }
            }, 200);
        }

        @Override
        public void onSectionEdit(ProductSection section, EditText editText) {
            if (bottomMenu.getVisibility() == View.GONE) {
                bottomMenu.setVisibility(View.INVISIBLE);
                ArrayList<ProductSection> sections = product.getSections();
                for (int index = 0; index < sections.size(); index++) {
                    ProductSection s = sections.get(index);
                    if (s.getSectionType() == 4 && s.isSelected()) {
                        s.setSelected(false);
                        onSelectionChange(false);
                        // The adapter is notified only while the list is idle and not laying out,
                        // because RecyclerView rejects change notifications during a layout pass.
                        if (sectionListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !sectionListView.isComputingLayout()) {
                            sectionAdapter.notifyItemChanged(index);
                        }
                    }
                }
                onSelectionChange(false);

                // Saved here so restoreScrollAfterPanelHide can return to this offset when the
                // keyboard or panel goes away.
                savedScrollY = scrollView.getScrollY();
            }
            // The menu is tied to this section and its EditText, so size, alignment, bold and
            // colour changes apply to it.
            bottomMenu.bindSection(section, editText);
            bottomMenu.refresh(!keepEditFocus);
            if (!keepEditFocus) {
                onContentChanged();
            }
            keepEditFocus = false;
        }

        @Override
        public void onTextClick(EditText editText) {
            onSelectionChange(false);
        }

        @Override
        public void onTextFocus(EditText editText) {
            if (bottomMenu.getVisibility() != View.VISIBLE) {
                KeyboardUtil.showKeyboard(editText);
            }
        }

        @Override
        public void onContentChanged() {
            clearProductCache();
        }
    };

    /**
     * 清空当前用户的模板缓存
     */
    private void clearProductCache() {
        String key = "productCache" + UserInfo.getInstance().getUserId();
        HashMap<String, Product> cacheProductsTemp = (HashMap<String, Product>) cacheManager.getAsObject(key);
        if (cacheClearEnabled && cacheProductsTemp != null) {
            if (cacheProductsTemp.size() > 0) {
                cacheProductsTemp.clear();
                cacheManager.put(key, cacheProductsTemp);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            bottomMenu.performKeyboardHideClick();
        } else {
            ArrayList<ProductSection> sections = product.getSections();
            int lastSectionIndex = sections.size() - 1;
            ProductSection lastSection = sections.get(lastSectionIndex);
            if (lastSection.isSelected() && lastSection.getSectionType() == 5) {
                lastSection.setSelected(false);
                sectionAdapter.notifyItemChanged(lastSectionIndex);
            } else {
                // The draft is saved when needed, and the screen exits whether saving succeeds or
                // fails.
                if (!product.needSaveDraft()) {
                    clearCacheAndExit();
                } else {
                    ProductManager.getInstance().saveDraft(product, new ResultCallback<ProductContent>() {
                        @Override
                        public void onSuccess(ProductContent t) {
                            clearCacheAndExit();
                        }

                        @Override
                        public void onFailure(String message) {
                            clearCacheAndExit();
                        }
                    });
                }
            }
        }
    }

    /**
     * Deletes the product cache folder and the image cache folder (which also holds screenshots
     * from captureScreenshot), clears the template snapshots and then runs the default back
     * action.
     */
    private void clearCacheAndExit() {
        FileUtil.deleteFile(new File(ProductManager.getProductCachePath()));
        FileUtil.deleteFile(new File(AppConfig.imageCacheDir));
        clearProductCache();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        bindProductToViews();

        final String importFontName = getIntent().getStringExtra("bk_import_font_name");
        if (importFontName != null) {
            Logger.logInfo(getClassTag(), "initData.........importFontName:" + importFontName);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("activity_note_edit_font");
            if (fragment != null) {
                fragment.setArguments(getIntent().getExtras());
            }
        }

        // 关闭创建于History中的Activity
        closeCachedActivities();
    }

    /**
     * 关闭创建于History中的Activity
     */
    private void closeCachedActivities() {
        if (ActivityStack.isActivityRunning(ProductDetailActivity.class)) {
            ActivityStack.removeActivities(ProductDetailActivity.class);
        }

        if (ActivityStack.isActivityRunning(FontDetailActivity.class)) {
            ActivityStack.removeActivities(FontDetailActivity.class);
        }

        if (ActivityStack.isActivityRunning(FontDraftDetailActivity.class)) {
            ActivityStack.removeActivities(FontDraftDetailActivity.class);
        }

        if (ActivityStack.isActivityRunning(ActivityCameraDetail.class)) {
            ActivityStack.removeActivities(ActivityCameraDetail.class);
        }

        if (ActivityStack.isActivityRunning(ActivityFontCreateCameraGetFont.class)) {
            ActivityStack.removeActivities(ActivityFontCreateCameraGetFont.class);
        }

        if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPic.class)) {
            ActivityStack.removeActivities(ActivityFontCreateWritingPic.class);
        }

        if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPicGetFont.class)) {
            ActivityStack.removeActivities(ActivityFontCreateWritingPicGetFont.class);
        }
    }

    private void initData() {
        // Picks the product in this order: the one named by the intent (reloaded from its folder
        // by id), then the saved draft, then a new product built from the intent font or the
        // default font.
        draftStore = new ProductConfigStore(this);
        cacheManager = CacheManager.get(this);
        // The template cache and the typeface cache are cleared on every entry, so nothing carries
        // over from an earlier editing session.
        clearProductCache();
        TypefaceCache.clearCache();

        product = (Product) getIntent().getSerializableExtra("product");
        String actID = getIntent().getStringExtra("act_id");
        String creat_from = getIntent().getStringExtra("create_from");
        if (product != null) {
            // Only the id of the intent product is used; its content comes from ProductManager's
            // folder copy, and the id is set on the result again.
            String productId = product.getProductId();
            if (product != null) {
                product = ProductManager.getInstance().loadProductFromFolder(productId);
                product.setProductId(productId);
            }
        }
        if (product == null) {
            product = ProductManager.getInstance().loadDraft();
            if (product != null) {
                // "-1" marks a product with no server id; publish turns it into a null draft id.
                product.setProductId("-1");

                // An activity id that differs from the draft's replaces it and clears the user's
                // idle product id.
                if (!TextUtils.isEmpty(actID)) {
                    if (!TextUtils.equals(actID, product.getActId())) {
                        product.setActId(actID);
                        draftStore.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
                    }
                }
            }
        }

        //判断字体是否存在
        if (product != null) {
            // When the product's font cannot be loaded, the product and every non-image section
            // fall back to font id "-1"; image sections (type 4) keep theirs.
            ProductManager.copyTemplateAssets(product);
            if (TypefaceCache.getTypefaceById(this, product.getFontId()) == null) {
                product.setFontId("-1");
                for (ProductSection section : product.getSections()) {
                    if (section.getSectionType() != 4) {
                        section.setFontId("-1");
                    }
                }
            }
        }

        if (product == null) {
            // An intent font that is missing or whose typeface cannot be loaded is replaced by id
            // "-1" with the default font name.
            MainMyFontsWrittenItem item = (MainMyFontsWrittenItem) getIntent().getSerializableExtra("font");
            if (item == null) {
                item = new MainMyFontsWrittenItem();
                item.setZiku_id("-1");
                item.setZiku_name("不仅仅是喜欢");
            } else {
                if (TypefaceCache.getTypefaceById(this, item.getZiku_id()) == null) {
                    item.setZiku_id("-1");
                    item.setZiku_name("不仅仅是喜欢");
                }
            }

            createProductFromFont(item);
            product.setProductId("-1");

            if (!TextUtils.isEmpty(actID)) {
                product.setActId(actID);
                draftStore.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
            }

            // createFrom is "1" only when the extra equals "1" ignoring case; every other value,
            // including none, gives "2".
            if (!TextUtils.isEmpty(creat_from) && creat_from.equalsIgnoreCase("1")) {
                product.setCreateFrom(creat_from);
            } else {
                product.setCreateFrom("2");
            }
        }
    }

    /**
     * 根据字体创建新的发布内容
     *
     * @param font 字体
     */
    private void createProductFromFont(MainMyFontsWrittenItem font) {
        // Builds a new product with four sections in order: type 1, type 2 holding the user's
        // phone number, an empty type 3 text section, and a type 5 time section that uses size 18
        // instead of the default 22.
        String fontId = font.getZiku_id();
        product = new Product();
        ArrayList<ProductSection> sections = product.getSections();
        ProductSection headerSection = createSection(1, fontId);
        sections.add(headerSection);

        ProductSection signSection = createSection(2, fontId);
        signSection.setTextInfo(UserInfo.getInstance().getPhoneNumber());
        sections.add(signSection);

        ProductSection textSection = createSection(3, fontId);
        sections.add(textSection);

        ProductSection timeSection = new ProductSection();
        timeSection.setSectionType(5);
        timeSection.setAlignType(0);
        timeSection.setFontSize(18);
        timeSection.setTextColor("#FF202020");
        timeSection.setTextHintColor("#FF999999");
        timeSection.setFontId(fontId);
        sections.add(timeSection);

        ProductTemplate template = ProductManager.buildDefaultTemplate(this);
        // When the default template has no content, a toast is shown, the template file is deleted
        // and the screen closes; otherwise the template is applied and the font id is set on the
        // product.
        if (template.getContent() == null) {
            ToastUtil.show("获取默认模板失败,界面退出");
            FileUtil.deleteFile(new File(ProductManager.getDefaultTemplatePath()));
            finish();
        } else {
            product.setTemplate(template);
            product.applyTemplate(template);
            product.setFontId(fontId);
        }
    }

    /**
     * 创建段落并且绑定字体
     *
     * @param type   段落类型
     * @param fontId 字体ID
     * @return ProductSection对象
     */
    public static ProductSection createSection(int type, String fontId) {
        // Base section with alignment 0, size 22, dark text colour and grey hint colour; template
        // styles applied later can replace these values.
        ProductSection section = new ProductSection();
        section.setSectionType(type);
        section.setAlignType(0);
        section.setFontSize(22);
        section.setTextColor("#FF202020");
        section.setTextHintColor("#FF999999");
        section.setFontId(fontId);
        return section;
    }

    /**
     * 创建段落并且使用默认的字体
     *
     * @param type 段落类型
     * @return ProductSection对象
     */
    public static ProductSection createSectionOfType(int type) {
        // Same defaults as createSection, with font id "-1".
        ProductSection section = createSection(type, "-1");
        return section;
    }

    private void initViews() {
        // Nested scrolling is switched off so the list lays out in full and the enclosing
        // ProductScrollView does the scrolling.
        setContentView(R.layout.activity_product_edit);
        findViewById(R.id.activity_note_edit_back).setOnClickListener(this);
        findViewById(R.id.activity_note_edit_preview).setOnClickListener(this);
        findViewById(R.id.activity_note_edit_publish).setOnClickListener(this);
        scrollView = (ProductScrollView) findViewById(R.id.activity_note_edit_scroll_view);
        contentView = findViewById(R.id.activity_note_edit_content);
        titleBgView = (ImageView) findViewById(R.id.activity_note_edit_title_bg);
        sectionListView = (RecyclerView) findViewById(R.id.activity_note_edit_section_list_rv);
        sectionListView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        sectionListView.setLayoutManager(layoutManger);
        sectionAdapter = new ProductSectionAdapter();
        sectionAdapter.setCallback(sectionListener);
        sectionAdapter.setLayoutManager(layoutManger);
        sectionListView.setAdapter(sectionAdapter);

        bottomMenu = (ProductEditBottomMenu) findViewById(R.id.activity_note_edit_bottom_menu_layout);
        bottomMenu.setOnMenuButtonClickListener(this);
        bottomMenu.setOnEditMenuOptionListener(bottomMenuListener);

        panelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.activity_note_edit_bottom_panel_root);
        templatePanel = findViewById(R.id.activity_note_edit_bottom_panel_template);
        fontPanel = findViewById(R.id.activity_note_edit_bottom_panel_font);
        colorPanel = findViewById(R.id.fragment_text_option_color_ll);
        colorPicker = (ProductEditColorPicker) findViewById(R.id.fragment_text_option_color_seek_bar);
        colorPicker.setColorPickerListener(colorPickerListener);
        // Registers keyboardListener, which drives the bottom menu's visibility and the scroll
        // restore when the keyboard shows or hides.
        KeyboardUtil.attach(this, panelRoot, keyboardListener);
    }

    private void bindProductToViews() {
        // 设置内容区域背景
        ProductImage bgImage = product.getBgImage();
        if (bgImage != null) {
            scrollView.setBackgroundResource(0);
            Bitmap loadedImage = BitmapFactory.decodeFile(bgImage.getImageUrl());
            if (loadedImage != null) {
                // 此处控制 背景图片质量
                Point screenRealSize = ScreenUtil.getScreenRealSize(this);
                Bitmap bitmap = BitmapUtils.scaleByRatio(loadedImage, (float) screenRealSize.x, (float) screenRealSize.y);
                BitmapDrawable repeatingDrawable = new BitmapDrawable(getResources(), bitmap);
                repeatingDrawable.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                repeatingDrawable.setDither(true);
                contentView.setBackgroundDrawable(repeatingDrawable);
            } else {
                Logger.logError("cyl", "setDataToView 设置内容区域背景 loadedImage == " + "null");
            }
        } else {
            String bgColor = product.getBgColor();
            scrollView.setBackgroundColor(Color.parseColor(bgColor));
            contentView.setBackgroundColor(Color.parseColor(bgColor));
        }

        ProductImage titleBg = product.getTitleBg();
        if (titleBg != null) {
            // 顶部背景 宽度铺满 高度自适应
            float titleBgMarginLeft = ScreenUtil.getScreenWidth(this);
            float originWidth = titleBg.getImageWidth();
            // 顶部背景等比缩放后的高度
            float titleBgHeight = titleBg.getImageHeight() * titleBgMarginLeft / originWidth;
            ViewGroup.LayoutParams layoutParams = titleBgView.getLayoutParams();
            layoutParams.width = (int) titleBgMarginLeft;
            layoutParams.height = (int) titleBgHeight;
            titleBgView.setLayoutParams(layoutParams);
            titleBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            titleBgView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImage(this, titleBgView, titleBg.getImageUrl());
        } else {
            titleBgView.setVisibility(View.GONE);
        }

        ArrayList<ProductSection> sections = product.getSections();
        // The adapter gets the product's section list itself, so later changes to
        // product.getSections() show up after a notify.
        sectionAdapter.setSections(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * 当前编辑的字说
     *
     * @return 字说对象
     */
    public Product setupSlidingPane() {
        return product;
    }

    /**
     * 获取获取焦点的EditText
     *
     * @return 获取焦点的EditText
     */
    private EditText getFocusedEditText() {
        View focusedView = getCurrentFocus();
        if (focusedView instanceof EditText) {
            return (EditText) focusedView;
        }
        return null;
    }

    /**
     * 获取获取焦点的EditText对应的段落
     *
     * @return 获取焦点的段落
     */
    private ProductSection getFocusedSection() {
        // The section comes from the ProductSection stored on the focused EditText under the tag
        // id item_section_text.
        View focusedView = getCurrentFocus();
        if (focusedView instanceof EditText) {
            return (ProductSection) focusedView.getTag(R.id.item_section_text);
        }
        return null;
    }

    /**
     * 编辑面板隐藏后 修复编辑Item显示位置
     */
    private void restoreScrollAfterPanelHide() {
        if (panelRoot.getVisibility() == View.GONE) {
            bottomMenu.setVisibility(View.GONE);
            dismissFontTip();
            View itemBarInflaterView = getCurrentFocus();
            if (itemBarInflaterView instanceof EditText) {
                itemBarInflaterView = (View) itemBarInflaterView.getParent().getParent();
                itemBarInflaterView.requestFocus();
                itemBarInflaterView.setFocusableInTouchMode(true);

                if (scrollView.getScrollY() != savedScrollY) {
                    scrollView.setScrollY(savedScrollY);
                }
                // When hideBottomMenu found the menu still showing, the offset copied at hide time
                // replaces savedScrollY, and the flag is used once.
                if (restoreScrollPending) {
                    restoreScrollPending = false;
                    scrollView.setScrollY(scrollYBeforeHide);
                }
            }
        }
    }

    /**
     * Shows the font tip only while the menu is visible, the font panel is hidden and the stored
     * status is 1; opening the font panel changes the status to 2, so the tip then stops
     * appearing.
     */
    public void showFontImportTip() {
        if (bottomMenu.getVisibility() == View.VISIBLE && fontPanel.getVisibility() != View.VISIBLE) {
            if (fontTipPopup != null) {
                fontTipPopup.dismiss();
            }
            int userId = UserInfo.getInstance().getUserId();
            int fontTipStatus = draftStore.getFontTipStatus(userId);
            if (fontTipStatus == 1) {
                ImageView tipView = new ImageView(this);
                Drawable tipDrawable = getResources().getDrawable(R.drawable.local_font_import_tip);
                int fontTipWidth = getResources().getDimensionPixelOffset(R.dimen.width_146);
                int fontTipHeight = getResources().getDimensionPixelOffset(R.dimen.width_46);
                tipDrawable.setBounds(0, 0, fontTipWidth, fontTipHeight);
                tipView.setBackgroundDrawable(tipDrawable);
                fontTipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fontTipPopup.setOutsideTouchable(false);
                View importView = bottomMenu.findViewById(R.id.activity_note_edit_bottom_menu_text_font_iv);
                // showAsDropDown anchors below the icon, so the negative y offset (icon height
                // plus tip height, less width_6) places the tip just above the icon, moved left by
                // width_40.
                fontTipPopup.showAsDropDown(importView, -getResources().getDimensionPixelOffset(R.dimen.width_40), -importView.getHeight() - fontTipHeight + getResources().getDimensionPixelOffset(R.dimen.width_6));
            }
        }
    }

    private void dismissFontTip() {
        if (fontTipPopup != null) {
            fontTipPopup.dismiss();
            fontTipPopup = null;
        }
    }

    /**
     * 字体选中回调
     *
     * @param font 字体信息
     */
    public void onFontSelected(MainMyFontsWrittenItem font) {
        clearProductCache();
        product.setFontId(font.getZiku_id());
        ArrayList<ProductSection> sections = product.getSections();
        for (ProductSection section : sections) {
            section.setFontId(font.getZiku_id());
            section.setFontLocalPath(font.getLocalPath());
        }
        EditText editText = getFocusedEditText();
        if (editText != null) {
            ProductSection section = (ProductSection) editText.getTag(R.id.item_section_text);
            section.setSelected(true);
        }
        // Makes the onSectionEdit that follows the rebind skip both the cache clear and the focus
        // refresh.
        keepEditFocus = true;
        sectionAdapter.setSections(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * 模板ID选项回调
     *
     * @param template 模板对象
     */
    public void onTemplateSelected(final ProductTemplate template) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("on_click", "template" + template.getId());
        MobclickAgent.onEvent(ProductEditActivity.this,
                EventReporter.eventNames[170], map);
        HashMap<String, String> namemap = new HashMap<String, String>();
        namemap.put("on_click", "category" + template.getCategoryId());
        MobclickAgent.onEvent(ProductEditActivity.this,
                EventReporter.eventNames[198], namemap);
        String key = "productCache" + UserInfo.getInstance().getUserId();
        HashMap<String, Product> cacheProductsTemp = (HashMap<String, Product>) cacheManager.getAsObject(key);
        if (cacheProductsTemp == null) {
            cacheProductsTemp = new HashMap<String, Product>();
        }

        // Finds the cached product whose key equals the chosen template id.
        Iterator<String> iter = cacheProductsTemp.keySet().iterator();
        Product oldProduct = null;
        while (iter.hasNext()) {
            String tempKey = iter.next();
            if (template.getId().equals(tempKey)) {
                oldProduct = cacheProductsTemp.get(tempKey);
                break;
            }
        }

        cacheProductsTemp.put(product.getTemplate().getId(), product);

        // 恢复编辑状态
        ProductSection editSection = getFocusedSection();
        if (editSection != null) {
            editSection.setSelected(true);
        }

        cacheManager.put(key, cacheProductsTemp);
        keepEditFocus = true;
        // Cache clearing stays off while the views rebind, and the delayed task below turns it
        // back on after 1000 ms.
        cacheClearEnabled = false;

        if (oldProduct != null) {
            product = oldProduct;
            bindProductToViews();
        } else {
            // Applying a template can reset sections, so the last type 5 section's date-text
            // setting is saved first and written back afterwards.
            boolean needTimeSection = true;
            ProductSection timeSection = null;
            for (ProductSection section : product.getSections()) {
                if (section.getSectionType() == 5) {
                    needTimeSection = section.isNeedShowDateText();
                    timeSection = section;
                }
            }
            product.setTemplate(template);
            product.applyTemplate(template);
            if (timeSection != null) {
                timeSection.setNeedShowDateText(needTimeSection);
            }
            bindProductToViews();
        }

        postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                cacheClearEnabled = true;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_note_edit_back:// 返回
                onBackPressed();
                break;
            case R.id.activity_note_edit_preview:// 预览
                // Preview: sections switch to preview mode and the menu hides, and after 300 ms
                // the screenshot is taken on the main thread, where views can be drawn.
                if (actionBusy) return;
                actionBusy = true;
                EventReporter.reportEvent(this, null, 148);
                prepareForPreview();
                Observable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // If the activity finished during the 300 ms wait, nothing more is done.
                        if (isFinishing()) {
                            return;
                        }
                        PdfProgressDialogHelper.getInstance().show(ProductEditActivity.this, "", false, false, null, null);
                        Observable.create(new ObservableOnSubscribe<ProductImage>() {
                            @Override
                            public void subscribe(ObservableEmitter<ProductImage> emitter) {
                                ProductImage screenshot = captureScreenshot();
                                product.setScreenshot(screenshot);
                                if (screenshot != null) {
                                    emitter.onNext(screenshot);
                                } else {
                                    emitter.onError(new Exception("screenshot == null"));
                                }
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<ProductImage>() {
                                    @Override
                                    public void accept(ProductImage screenshot) {
                                        PdfProgressDialogHelper.getInstance().dismiss();
                                        Intent intent = new Intent(ProductEditActivity.this, ProductEditPreviewActivity.class);
                                        intent.putExtra("product", product);
                                        startActivityForResult(intent, 4);
                                        // actionBusy is cleared 1000 ms after the preview opens,
                                        // so a quick extra tap cannot start a second preview.
                                        postOnMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                actionBusy = false;
                                            }
                                        }, 1000);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // When the screenshot fails, preview mode is undone and
                                        // the editor is usable again.
                                        actionBusy = false;
                                        PdfProgressDialogHelper.getInstance().dismiss();
                                        setSectionsPreview(false);
                                        ToastUtil.show("应用可用内存不足，无法预览");
                                    }
                                });
                    }
                });
                break;
            case R.id.activity_note_edit_publish:
                if (actionBusy) return;
                actionBusy = true;
                EventReporter.reportEvent(this, null, 150);
                publish();
                break;
            case R.id.activity_note_edit_bottom_menu_keyboard_show:// 显示键盘
                // Re-shows the keyboard for the focused view, with scrolling locked briefly.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    sectionListener.onSelectionChange(false);
                    KeyboardUtil.showKeyboard(currentFocus);
                }
                break;
            case R.id.activity_note_edit_bottom_menu_keyboard_hide:// 隐藏键盘
                hideBottomMenu();
                break;
            case R.id.activity_note_edit_bottom_menu_note_template:// 模板
                EventReporter.reportEvent(this, null, 141);
                setupDefaultViewActions(templatePanel);
                break;
            case R.id.activity_note_edit_bottom_menu_text_color:// 颜色
                setupDefaultViewActions(colorPanel);
                break;
            case R.id.activity_note_edit_bottom_menu_text_font:// 字体
                // Opening the font panel while the tip status is 1 records status 2, so
                // showFontImportTip no longer shows the tip.
                if (fontPanel.getVisibility() != View.VISIBLE) {
                    int userId = UserInfo.getInstance().getUserId();
                    int fontTipStatus = draftStore.getFontTipStatus(userId);
                    if (fontTipStatus == 1) {
                        draftStore.saveFontTipStatus(userId, 2);
                    }
                }
                dismissFontTip();
                setupDefaultViewActions(fontPanel);
                break;
            case R.id.activity_note_edit_bottom_menu_add_image:
                EventReporter.reportEvent(this, null, 147);
                ArrayList<ProductSection> sections = product.getSections();
                // Adding an image is allowed only with fewer than 6 image sections and fewer than
                // 153 sections, and only while an EditText has focus, because its position tag
                // decides where the image goes.
                int imageCount = 0;
                for (ProductSection s : sections) {
                    if (s.getSectionType() == 4) {
                        imageCount++;
                    }
                }
                if (imageCount >= 6) {
                    ToastUtil.show("添加图片数量已到上限");
                    return;
                } else {
                    if (sections.size() >= 153) {
                        ToastUtil.show("添加段落已到上限");
                        return;
                    } else {
                        EditText focusedEditText = getFocusedEditText();
                        if (focusedEditText != null) {
                            int tag = (Integer) focusedEditText.getTag(R.id.item_section_position);
                            // 记录位置，返回后用
                            currentSectionPosition = tag;
                            hideBottomMenu();
                            Intent intent = new Intent(this, AlbumsActivity.class);
                            startActivityForResult(intent, 2);
                        } else {
                            Log.e("cyl", "底部菜单-添加图片 没有获取到EditText位置");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows panelRoot through KPSwitchConflictUtil and then makes the given panel the only visible
     * one of the template, colour and font panels.
     */
    private void setupDefaultViewActions(View panel) {
        sectionListener.onSelectionChange(false);
        KPSwitchConflictUtil.showPanel(panelRoot);
        templatePanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the menu and copies savedScrollY for a later restore; if the panel is showing, a check
     * 50 ms later handles a menu that is still visible by restoring the scroll directly.
     */
    private void hideBottomMenu() {
        sectionListener.onSelectionChange(false);
        bottomMenu.setVisibility(View.GONE);
        dismissFontTip();
        scrollYBeforeHide = savedScrollY;

        if (panelRoot.getVisibility() == View.VISIBLE) {
            panelRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 键盘隐藏后焦点未消失时的处理
                    if (bottomMenu.getVisibility() == View.VISIBLE) {
                        Log.e("cyl", "hideBottomMenu 焦点异常处理");
                        restoreScrollPending = true;
                        restoreScrollAfterPanelHide();
                    }
                }
            }, 50);
        }
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
    }

    /**
     * Puts sections into preview mode before the menu hides, so the screenshot shows no selection
     * or edit state.
     */
    private void prepareForPreview() {
        setSectionsPreview(true);
        hideBottomMenu();
    }

    /**
     * Deselects every section and sets its preview flag, then rebinds the whole list; false brings
     * back edit mode after a failure or a cancelled preview.
     */
    private void setSectionsPreview(boolean preview) {
        ArrayList<ProductSection> sections = product.getSections();
        for (int index = 0; index < sections.size(); index++) {
            ProductSection section = sections.get(index);
            section.setSelected(false);
            section.setPreview(preview);
        }
        sectionListener.onSelectionChange(false);
        sectionAdapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    private void publish() {
        // 对内容进行校验
        boolean textContentEmpty = true;
        ArrayList<ProductSection> sections = product.getSections();
        for (ProductSection s : sections) {
            String text = s.getTextInfo();
            if (s.getSectionType() == 1) {
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    textContentEmpty = false;
                }
            } else if (s.getSectionType() == 3) {
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    textContentEmpty = false;
                }
            } else if (s.getSectionType() == 4) {
                textContentEmpty = false;
            }
        }

        if (textContentEmpty) {
            actionBusy = false;
            ToastUtil.show("正文不能为空");
            return;
        } else if (!NetworkUtil
                .isNetworkAvailable(MainApplication.getInstance())) {// 无网络
            ToastUtil.showResIn(this, R.string.network_not_available, ToastUtil.longDuration);
            actionBusy = false;
            return;
        } else {
            // Same screenshot path as preview, but the upload runs on the io scheduler, so results
            // return to the UI through runOnUiThread.
            prepareForPreview();
            Observable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            PdfProgressDialogHelper.getInstance().show(ProductEditActivity.this, "正在发布字说", false, false, null, null);
                            Observable.create(new ObservableOnSubscribe<ProductImage>() {
                                @Override
                                public void subscribe(ObservableEmitter<ProductImage> emitter) {
                                    ProductImage screenshot = captureScreenshot();
                                    product.setScreenshot(screenshot);
                                    if (screenshot != null) {
                                        emitter.onNext(screenshot);
                                    } else {
                                        emitter.onError(new Exception("screenshot == null"));
                                    }
                                }
                            }).subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Consumer<ProductImage>() {
                                        @Override
                                        public void accept(ProductImage screenshot) {
                                            // The product id is sent as the draft id unless it is
                                            // empty or "-1"; only an empty id falls back to the
                                            // stored idle id, so "-1" gives null.
                                            String draftId = !TextUtils.isEmpty(product.getProductId()) && !"-1".equals(product.getProductId()) ? product.getProductId() : null;
                                            if (TextUtils.isEmpty(product.getProductId())) {
                                                draftId = draftStore.getIdleProductId(UserInfo.getInstance().getUserId());
                                            }

                                            ProductManager.getInstance().publishProduct(product, draftId, new ProductManager.PublishCallback() {
                                                @Override
                                                public void onSuccess(final ProductContent productData) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The success steps run only while this activity is
                                                            // still in ActivityStack.
                                                            if (!ActivityStack.containsSameActivity(ProductEditActivity.this)) {
                                                                return;
                                                            }
                                                            PdfProgressDialogHelper.getInstance().dismiss();
                                                            actionBusy = false;
                                                            ToastUtil.show("发布成功");
                                                            // After a successful publish, the server id is
                                                            // stored, the idle id is cleared, the share screen
                                                            // opens with request code 5, this screen finishes
                                                            // and a refresh event with code 5 is posted.
                                                            product.setProductId(productData.getId());
                                                            draftStore.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
                                                            Intent intent = new Intent(ProductEditActivity.this, ProductEditShareActivity.class);
                                                            intent.putExtra("product", product);
                                                            startActivityForResult(intent, 5);
                                                            finish();
                                                            EventBus.getDefault().post(new MessageEventRefresh(5, product.getProductId()));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(final int errorCode, final String message) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PdfProgressDialogHelper.getInstance().dismiss();
                                                            actionBusy = false;
                                                            setSectionsPreview(false);
                                                            // Codes 3 and 7 show the server message, code 6 also
                                                            // clears the idle product id, code 4 shows a server
                                                            // error, and any other code shows a retry message.
                                                            if (errorCode == 3) {
                                                                ToastUtil.show(message);
                                                            } else if (errorCode == 7) {
                                                                ToastUtil.show(message);
                                                            } else if (errorCode == 6) {
                                                                draftStore.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
                                                                ToastUtil.show("发布失败,请重试");
                                                            } else if (errorCode == 4) {
                                                                ToastUtil.show("服务器异常，发布失败");
                                                            } else {
                                                                ToastUtil.show("发布失败,请重试");
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(String message) {
                                                    // Stores the failure message as the user's idle
                                                    // product id, which a later publish with an empty
                                                    // product id sends as its draft id.
                                                    draftStore.saveIdleProductId(UserInfo.getInstance().getUserId(), message);
                                                }
                                            });
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            // This error consumer runs on the io scheduler, so the
                                            // UI reset is posted to the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    actionBusy = false;
                                                    PdfProgressDialogHelper.getInstance().dismiss();
                                                    setSectionsPreview(false);
                                                    ToastUtil.show("应用可用内存不足，无法预览");
                                                }
                                            });
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Bottom menu edits update both the section model and the live EditText, so no rebind is
     * needed.
     */
    private ProductEditBottomMenu.EditMenuListener bottomMenuListener = new ProductEditBottomMenu.EditMenuListener() {
        @Override
        public void onTextSizeChanged(ProductSection section, EditText editText, float size) {
            EventReporter.reportEvent(ProductEditActivity.this, null, 142);
            clearProductCache();
            section.setFontSize(size);
            editText.setTextSize(size);
        }

        @Override
        public void onTextAlignChanged(ProductSection section, EditText editText, int align) {
            clearProductCache();
            section.setAlignType(align);
            // Alignment codes: 0 is start, 2 is centre, and any other value is end.
            if (align == 0) {
                EventReporter.reportEvent(ProductEditActivity.this, null, 145);
                editText.setGravity(Gravity.START);
            } else if (align == 2) {
                EventReporter.reportEvent(ProductEditActivity.this, null, 144);
                editText.setGravity(Gravity.CENTER);
            } else {
                EventReporter.reportEvent(ProductEditActivity.this, null, 146);
                editText.setGravity(Gravity.END);
            }
        }

        @Override
        public void onTextBoldChanged(ProductSection section, EditText editText, boolean bold) {
            clearProductCache();
            // Fake bold changes only the paint, so the text is set again to force a relayout, and
            // the cursor is moved back to the end.
            section.setIsBold(bold ? 1 : 0);
            editText.getPaint().setFakeBoldText(bold);
            Editable text = editText.getText();
            editText.setText(text);
            Selection.setSelection(editText.getText(), text.length());
        }

        @Override
        public void onColorMenuSelected(ProductSection section, EditText editText) {
            // Opens the colour picker at the focused section's current colour.
            String textColor = section.getTextColor();
            colorPicker.setInitColor(textColor);
        }
    };

    /**
     * Colour changes apply to the section tagged on the focused EditText; when no EditText has
     * focus, or its tag holds no section, the change is only logged.
     */
    private ProductEditColorPicker.ColorChangeListener colorPickerListener = new ProductEditColorPicker.ColorChangeListener() {
        @Override
        public void onColorChanged(String color) {
            EventReporter.reportEvent(ProductEditActivity.this, null, 143);
            clearProductCache();
            EditText editText = getFocusedEditText();
            if (editText != null) {
                ProductSection currentNoteSection = (ProductSection) editText.getTag(R.id.item_section_text);
                if (currentNoteSection != null) {
                    currentNoteSection.setTextColor(color);
                    editText.setTextColor(Color.parseColor(color));
                } else {
                    Log.e("cyl", "ColorPickerListener onColorSelected currentNoteSection==null");
                }
            } else {
                Log.e("cyl", "ColorPickerListener onColorSelected currentEditText==null");
            }
        }
    };

    /**
     * When the keyboard shows, a menu left INVISIBLE by onSectionEdit becomes visible; when it
     * hides, the scroll position is restored.
     */
    private KeyboardUtil.OnKeyboardShowingListener keyboardListener = new KeyboardUtil.OnKeyboardShowingListener() {
        @Override
        public void onKeyboardShowing(boolean isShowing) {
            if (isShowing) {
                if (bottomMenu.getVisibility() == View.INVISIBLE) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    showFontImportTip();
                }
                if (panelRoot.getVisibility() == View.GONE) {
                    // 键盘弹出后 保证编辑中的段落不被底部菜单遮挡
                    bottomMenu.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditText editText = getFocusedEditText();
                            if (editText != null) {
                                View itemView = (View) editText.getParent();
                                int[] location = new int[2];
                                itemView.getLocationOnScreen(location);
                                int itemTop = location[1];
                                bottomMenu.getLocationOnScreen(location);
                                int menuTop = location[1];
                                int itemBottom = itemTop + itemView.getHeight();
                                if (itemBottom > menuTop) {
                                    scrollView.smoothScrollBy(0, itemBottom - menuTop);
                                }
                            }
                        }
                    }, 150);
                }
            } else {
                restoreScrollAfterPanelHide();
            }
        }
    };

    /**
     * Draws contentView at its width and at the list's height into a bitmap, saves it as a
     * timestamped JPEG in the image cache folder, and returns its path and size; it returns null
     * when no bitmap is made.
     */
    private ProductImage captureScreenshot() {
        int maxWidth = contentView.getWidth();
        int maxHeight = sectionListView.getHeight();
        Bitmap bitmap = BitmapUtils.createViewBitmap(contentView, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }

        String newImagePath = AppConfig.imageCacheDir + "/" + System.currentTimeMillis() + "_screenshot.jpeg";
        File file = FileUtil.createFile(newImagePath);
        BitmapUtils.saveCompressedJpeg(bitmap, file);
        ProductImage productImage = new ProductImage();
        productImage.setImageUrl(newImagePath);
        productImage.setImageWidth(bitmap.getWidth());
        productImage.setImageHeight(bitmap.getHeight());
        // The size is read before the bitmap is recycled, and the bitmap memory is freed right
        // away, since it can be as large as the whole post.
        bitmap.recycle();
        System.gc();
        return productImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) { // 异常处理
            currentSectionPosition = -1;
            if (requestCode == 4) { // 预览
                setSectionsPreview(false);
            }
            return;
        }

        switch (requestCode) {
            // Adding an image starts at the saved position; for a type 1 section followed by the
            // type 2 section, the position moves down one so the image goes after that section.
            case 2:// 添加图片
                if (data != null) {
                    ProductImage image = (ProductImage) data.getSerializableExtra("imagePath");
                    if (image != null) {
                        if (currentSectionPosition < 0 || currentSectionPosition >= product.getSections().size()) {
                            ToastUtil.show("添加图片失败");
                            return;
                        }

                        ProductSection imageSection = new ProductSection();
                        imageSection.setSectionType(4);
                        imageSection.setImage(image);
                        ProductSection textSection = product.getSections().get(currentSectionPosition);
                        int imageInsertPosition = currentSectionPosition;
                        if (textSection.getSectionType() == 1) {
                            ProductSection nextSection = product.getSections().get(currentSectionPosition + 1);
                            if (nextSection.getSectionType() == 2) {
                                // 插在落款后
                                imageInsertPosition++;
                            }
                        }

                        // Next to an empty text section, the image goes at that position and the
                        // empty section is reused below it; otherwise the image goes right after
                        // the section, followed by a new empty text section. For [1, 2, 3 "hi", 5]
                        // with index 2 saved, the image lands at 3 and new text at 4.
                        if (textSection.getSectionType() == 3 && TextUtils.isEmpty(textSection.getTextInfo())) {
                            // 使用空文本section
                            sectionListener.onSectionAdd(imageSection, imageInsertPosition);
                        } else {
                            sectionListener.onSectionChange(imageSection, imageInsertPosition + 1);
                        }
                    }
                }
                break;
            case 3: // 修改图片
                if (data != null) {
                    ProductImage resultImage = (ProductImage) data.getSerializableExtra("imagePath");
                    if (resultImage != null) {
                        if (currentSectionPosition < 0 || currentSectionPosition >= product.getSections().size()) {
                            return;
                        }
                        sectionListener.onImageChanged(resultImage, currentSectionPosition);
                    }
                }
                break;
            case 4: // 预览
            // An OK result from preview or share closes the editor.
            case 5: // 发布
                finish();
                break;
        }
    }

    /**
     * 设置图片缩放比例
     */
    public static float snapImageScale(float imageScale) {
        // 设置图片的一些固定缩放比例
        if (imageScale != 0.4f && imageScale != 0.55f && imageScale != 0.7f && imageScale != 0.85f) {
            imageScale = 1.0f;
        }
        return imageScale;
    }
}
