package com.dalnezo.makefont.htmlshow;

import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ShareDialog;

/**
 * The event page: HtmlShowActivty's page, shared with the caller's "title" and "content" extras.
 */
public class EventShowActivty extends HtmlShowActivty {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_opera_htmlshare) {
            ShareDialog.showShareDialog(this, getIntent().getStringExtra("url"), null, true,
                    getIntent().getStringExtra("title"), getIntent().getStringExtra("content"), -1, "");
        } else {
            super.onClick(v);
        }
    }
}
