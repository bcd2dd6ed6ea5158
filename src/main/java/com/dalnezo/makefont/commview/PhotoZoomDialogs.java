/*
 * Shows a full-screen dialog with an image loaded from a URL through Universal Image Loader and an
 * optional bottom panel holding a title and scrollable detail text. The panel is hidden when both
 * title and detail are null or empty. Tapping either the image or the panel cancels the dialog,
 * while the save control passes the same URL to BitmapUtils to store its cached image in the
 * album. The window is sized to the display's pixel width and height after the dialog has been
 * shown.
 */
package com.dalnezo.makefont.commview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoZoomDialogs {

    public static void showZoomDialog(final Activity context, String title, String detail, String url) {
        final String imageUrl = url;
        View layout = context.getLayoutInflater().inflate(R.layout.dlg_photo_zoom, null);
        // With only one of the two strings given, the panel still shows; a null title just leaves
        // the subject empty.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(detail)) {
            layout.findViewById(R.id.layout_image_zoom_bottom).setVisibility(View.GONE);
        } else {

            TextView subject = (TextView) layout.findViewById(R.id.subject);
            TextView content = (TextView) layout.findViewById(R.id.pic_detail);

            subject.setText(title);
            // A null detail becomes empty text, otherwise a CR/LF pair is appended; the scrolling
            // movement method lets long text scroll inside the fixed TextView.
            content.setText(detail == null ? "" : detail + "\r\n");
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_pic_zoom);
        dialog.setContentView(layout);

        dialog.show();

        layout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the URL captured when the dialog was built, so the saved image is the one
                // displayed.
                BitmapUtils.saveCachedImageToAlbum(imageUrl);
            }
        });

        // These attributes are applied after show(), overriding the size the style would give the
        // window.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);

        layout.findViewById(R.id.zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        layout.findViewById(R.id.layout_image_zoom_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // The same zoomin view serves as the tap-to-close target above and as the image target
        // here.
        ImageView imageView = (ImageView) layout.findViewById(R.id.zoomin);
        ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderManager.getInstance().getDefaultOptions());
    }
}
