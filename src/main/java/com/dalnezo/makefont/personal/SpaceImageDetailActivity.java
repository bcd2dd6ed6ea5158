/*
 * Shows the image from the "imgUrl" extra full screen and fit-centered, with a default avatar
 * resource passed to the loader, and closes on any tap.
 */
package com.dalnezo.makefont.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.SmoothImageView;

public class SpaceImageDetailActivity extends Activity {
  
  SmoothImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String imgUrl = getIntent().getStringExtra("imgUrl");
    imageView = new SmoothImageView(this);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    setContentView(imageView);
        ImageLoadUtils.displayImageWithResId(this, imageView, imgUrl, R.drawable.font_owner_avatar_default);
    imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        finish();
      }
    });
      }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Only when finishing, whatever caused it, the exit transition is set to none so the
		// window closes without the default animation.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}
    
}
