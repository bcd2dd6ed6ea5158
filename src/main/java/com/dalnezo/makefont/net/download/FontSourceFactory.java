/*
 * Creates a new, empty download request typed for the given font source class.
 */
package com.dalnezo.makefont.net.download;

import com.dalnezo.makefont.data.fontsource.BaseFontSource;

public class FontSourceFactory {
    public static <S extends BaseFontSource> FontSourceRequest<S> createRequest(Class<S> sourceClass) {
        return new FontSourceRequest<>();
    }
}
