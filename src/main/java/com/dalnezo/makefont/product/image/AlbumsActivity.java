/*
 * Shows the device's photos in a three-column grid that starts with a camera tile, lets the user
 * pick a photo or take a new one, and hands the selection to SinglePictureEditActivity for
 * cropping. onCreate first sets up the GalleryFinal library and checks storage permission, which
 * starts a background scan that refills the shared photoList; the grid adapter is bound to that
 * same list instance. Tapping the camera tile starts a capture intent that writes to
 * cameraImageFile, and on return that file is inserted as the only selected photo, right after the
 * camera tile. Complete checks the first selected image's decoded size, opens the edit screen, and
 * passes that screen's ProductImage result back to this activity's caller.
 */
package com.dalnezo.makefont.product.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.permission.AfterPermissionGranted;
import cn.finalteam.galleryfinal.permission.EasyPermissions;
import cn.finalteam.galleryfinal.utils.PhotoTools;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commview.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选择相册
 */

public class AlbumsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code given to GalleryFinal when initImagePicker opens its multi-select gallery.
     */
    private final int galleryRequestCode = 1001;

    /**
     * Request code for the edit screen; onActivityResult compares against the literal 1003 rather
     * than this field, so the two must stay equal.
     */
    private final int editRequestCode = 1003;

    public PhotoAdapter adapter;

    /**
     * Backing list shared by the adapter, the loader thread and the click and result handlers;
     * after loadPhotos runs, index 0 is the camera placeholder and real photos follow it.
     */
    private ArrayList<PhotoInfo> photoList = new ArrayList<>();

    /**
     * Static GalleryFinal callback: picks reported on success are ignored, and a failure message
     * is shown as a toast.
     */
    private static final GalleryFinal.OnHanlderResultCallback pickListener = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int i, List<PhotoInfo> list) {

        }

        @Override
        public void onHanlderFailure(int i, String s) {
            ToastUtil.show(s);
        }

    };


    private TextView completeButton;
    private File cameraImageFile;

    /**
     * A camera tile starts a capture; for any other tile, Complete's enabled state follows that
     * photo's current isSelected value.
     */
    private PhotoAdapter.OnPhotoClickListener itemClickListener = new PhotoAdapter.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(PhotoInfo photoInfo) {
            if (photoInfo.isCanmera()) {
                setupSlidingPane();
            } else {
                setCompleteEnabled(photoInfo.isSelected());
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews can start loadPhotos before setupRecyclerView creates the adapter, but the
        // loader reaches the adapter only through runOnUiThread from a worker thread, which posts
        // to the main queue and so runs after onCreate has returned.
        initViews();
        setupRecyclerView();
    }


    private void initViews() {
        initImagePicker();
        checkStoragePermission();
    }


    private void setupRecyclerView() {
        // The layout is set here, so every findViewById call for this screen must come after this
        // line.
        setContentView(R.layout.activity_albums);
        findViewById(R.id.activity_albums_back).setOnClickListener(this);
        completeButton = (TextView) findViewById(R.id.activity_albums_complete);
        completeButton.setOnClickListener(this);
        setCompleteEnabled(false);
        RecyclerView mPhotoFoldersListView = (RecyclerView) findViewById(R.id.activity_albums_photo_list);
        mPhotoFoldersListView.setLayoutManager(new GridLayoutManager(this, 3));
        // 3 dp converted to pixels and used as the grid gap by SpacingDecoration.
        int spaceInPixel = ScreenUtil.dpToPx(this, 3f);
        mPhotoFoldersListView.addItemDecoration(new SpacingDecoration(spaceInPixel));
        adapter = new PhotoAdapter();
        adapter.setOnPhotoClickListener(itemClickListener);
        // The adapter receives the photoList instance itself, so later in-place changes appear
        // once notifyDataSetChanged is called.
        adapter.setPhotos(photoList);
        mPhotoFoldersListView.setAdapter(adapter);

    }

    private void setCompleteEnabled(boolean enable) {
        // Blue text when enabled, grey when disabled, together with the real enabled flag.
        completeButton.setTextColor(Color.parseColor(enable ? "#5796CC" : "#b2b2b2"));
        completeButton.setEnabled(enable);
    }


    /**
     * Builds the picker options (camera, edit and preview on, crop off, at most 6 selections,
     * nothing preselected), wraps them with the Glide loader and pause listener into a CoreConfig,
     * initialises GalleryFinal globally and opens its gallery.
     */
    private void initImagePicker() {
        //设置图片加载器
        FunctionConfig.Builder builder = new FunctionConfig.Builder();
        builder.setSelected(new ArrayList<String>());
        builder.setEnableCamera(true);
        builder.setEnableEdit(true);
        builder.setEnableCrop(false);
        builder.setEnablePreview(true);
        builder.setMutiSelectMaxSize(6);
        FunctionConfig mPhotoTargetFolder = builder.build();

        ImageLoader imageLoader = new GlideImageLoader();

        // Arguments are pauseOnScroll=false and pauseOnFling=true, so Glide requests are paused
        // only while the list flings.
        GlideLifecycleListener glideLifecycleListener = new GlideLifecycleListener(false, true);

        CoreConfig.Builder configBuilder = new CoreConfig.Builder(MainApplication.getInstance(), imageLoader, ThemeConfig.DEFAULT)
                .setFunctionConfig(mPhotoTargetFolder).setPauseOnScrollListener(glideLifecycleListener);

        CoreConfig mGalleryFinal = configBuilder.build();
        GalleryFinal.init(mGalleryFinal);
        // Results of this gallery go to pickListener, whose success branch does nothing.
        GalleryFinal.openGalleryMuti(galleryRequestCode, mPhotoTargetFolder, pickListener);


    }


    /**
     * The annotation value matches the request code below, so EasyPermissions calls this method
     * again after the grant, and it then takes the loadPhotos branch.
     */
    @AfterPermissionGranted(2001)
    private void checkStoragePermission() {// 有权限直接显示，无权限申请
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadPhotos();
        } else {
            EasyPermissions.requestPermissions(AlbumsActivity.this, getString(R.string.permissions_tips_gallery), 2001,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }


    /**
     * Scans photo folders on a new thread and rebuilds photoList as the camera placeholder
     * followed by the photos of the first folder returned; with no folders, only the camera tile
     * remains.
     */
    private void loadPhotos() {

        new Thread() {
            public void run() {
                final List<PhotoFolderInfo> data = PhotoTools.getAllPhotoFolder(AlbumsActivity.this, new ArrayList<String>());
                // The list is cleared and refilled off the main thread; the adapter is only told
                // to redraw after the hop back to the UI thread below.
                photoList.clear();
                PhotoInfo itemCamera = new PhotoInfo();
                itemCamera.setCanmera(true);
                photoList.add(itemCamera);
                if (data.size() > 0) {
                    List<PhotoInfo> photos = data.get(0).getPhotoList();
                    if (photos != null) {
                        photoList.addAll(photos);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding is delayed a further 100 ms after reaching the main thread.
                        postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setPhotos(photoList);
                                adapter.notifyDataSetChanged();
                            }
                        }, 100);
                    }
                });
            }
        }.start();
    }


    /**
     * Without CAMERA permission it only shows a toast and returns, with no permission request;
     * otherwise it creates AppConfig.cameraDir/albums<currentTimeMillis>.jpg and starts the
     * capture with request code 101.
     */
    public void setupSlidingPane() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show("请打开本应用的拍照权限");
            return;
        }

        String mPath = "albums" + System.currentTimeMillis() + ".jpg";
        cameraImageFile = FileUtil.createFile(AppConfig.cameraDir + File.separator + mPath);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // For this one model string, EXTRA_OUTPUT is left out, so the capture result arrives as a
        // content URI in the result Intent, which onActivityResult resolves for the same model.
        if (!"LG-H868".equals(Build.MODEL)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppFileProvider.getFileUri(intent, cameraImageFile));
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 101);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_albums_back: {
                onBackPressed();
                break;
            }
            case R.id.activity_albums_complete: {
                // Collects selected photos in list order and copies each photoPath into
                // usedPhotoPath, the field SinglePictureEditActivity reads.
                ArrayList<PhotoInfo> selects = new ArrayList<>();
                for (PhotoInfo photo : photoList) {
                    if (photo.isSelected()) {
                        photo.setAddImageIcon(false);
                        photo.setUsedPhotoPath(photo.getPhotoPath());
                        selects.add(photo);
                    }
                }
                //检查大小
                String photoPath = selects.get(0).getPhotoPath();

                // Decodes only the bounds of the first selected image, so no pixel memory is
                // allocated here.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                float bitmapWidth = options.outWidth;
                float bitmapHeight = options.outHeight;
                options.inJustDecodeBounds = false;
                // Estimated ARGB_8888 size in MB: 4000x3000 gives 48,000,000 bytes / 1,048,576 ≈
                // 45.8 and passes; 6000x4000 gives ≈ 91.6, which is over 90 and is refused.
                final float toBitmapSize = (bitmapWidth * bitmapHeight * 4) / (1024 * 1024);
                //如果图片太大，限制处理
                if (toBitmapSize > 90 || (bitmapHeight > 8000)) {
                    ToastUtil.show("图片尺寸过大，无法处理");
                    return;
                }
                Intent intent = new Intent(this, SinglePictureEditActivity.class);
                // Extra key read by SinglePictureEditActivity.onCreate; the list travels as a
                // Serializable.
                intent.putExtra("SelectPhotoList", selects);
                startActivityForResult(intent, editRequestCode);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled capture or edit leaves the list and selection
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {//回调成功。
            Uri uri;
            if (requestCode == 101) {
                // A capture result is used only when external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Logger.logInfo("TestFile", "SD card is not avaiable/writeable right now.");
                    return;
                }
                // For this model the image path is looked up through the MediaStore DATA column of
                // the returned URI, and it replaces cameraImageFile.
                if ("LG-H868".equals(Build.MODEL)) {
                    uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = managedQuery(uri, proj, null,
                            null, null);
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor
                            .getString(actual_image_column_index);
                    cameraImageFile = new File(img_path);
                }
                // cameraImageFile is set only in setupSlidingPane or the branch above, so it is
                // null when this instance started no capture.
                if (cameraImageFile == null) {
                    Logger.logInfo("TestFile", "fromFile  == null .");
                    return;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setAddImageIcon(false);
                // The random id is not checked against ids already in the list.
                photo.setPhotoId(new Random().nextInt());
                photo.setPhotoPath(cameraImageFile.getAbsolutePath());
                photo.setUsedPhotoPath(cameraImageFile.getAbsolutePath());
                // Index 1 puts the new photo directly after the camera tile at index 0.
                photoList.add(1, photo);
                // Clears every other selection so that the new photo ends up as the only selected
                // one, and enables Complete.
                for (PhotoInfo eachPhoto : photoList) {
                    if (eachPhoto.isSelected()) {
                        eachPhoto.setSelected(false);
                    }
                }
                photo.setSelected(true);
                setCompleteEnabled(true);
                adapter.setPhotos(photoList);
                adapter.notifyDataSetChanged();

                // Asks the media scanner to index the new file so it appears in other folder
                // scans.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraImageFile.getAbsolutePath())));
            } else if (requestCode == 1003) {//处理图片回调
                // The edit screen's ProductImage is forwarded under the same "imagePath" key, and
                // this activity finishes with RESULT_OK.
                ProductImage eachOrginalImgInfo = (ProductImage) data.getSerializableExtra("imagePath");
                Intent intent = new Intent();
                intent.putExtra("imagePath", eachOrginalImgInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No top gap, the gap on left and right, and twice the gap below; at 6 px that is 6,
            // 0, 6, 12.
            outRect.set(spacing, 0, spacing, spacing * 2);
        }
    }


    /**
     * Pauses and resumes all Glide requests of the activity returned by
     * PauseOnScrollListener.getActivity().
     */
    private static class GlideLifecycleListener extends PauseOnScrollListener {

        GlideLifecycleListener(boolean pauseOnScroll, boolean pauseOnFling) {
            super(pauseOnScroll, pauseOnFling);
        }

        @Override
        public void resume() {
            Glide.with(getActivity()).resumeRequests();
        }

        @Override
        public void pause() {
            Glide.with(getActivity()).pauseRequests();
        }
    }


    private static class GlideImageLoader implements ImageLoader {
        private static final long serialVersionUID = -7841470493976646345L;

        @Override
        public void displayImage(Context context, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
            RequestOptions options = new RequestOptions()
                    .placeholder(defaultDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context).load("file://" + path)
                    .apply(options)
                    .transition(new DrawableTransitionOptions().dontTransition())
                    .into(imageView);

        }

        @Override
        public void clearMemoryCache() {

        }
    }


}
