/*
 * Callbacks for one font source download: start, progress as bytes read out of length, success,
 * and failure with a message.
 */
package com.dalnezo.makefont.net.download;

import com.dalnezo.makefont.data.fontsource.BaseFontSource;

public interface FontSourceCallback<S extends BaseFontSource> {
    void onStart(S source);

    void onProgress(S source, long bytesRead, long length);

    void onSuccess(S source);

    void onFailure(S source, String errMsg);
}
