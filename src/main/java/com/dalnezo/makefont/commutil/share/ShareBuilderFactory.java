/*
 * Gives callers a fresh ShareBuilder for each share, so no state is shared between builders.
 */
package com.dalnezo.makefont.commutil.share;

/**
 * 创建分享类 {@link ShareBuilder}.
 */

public class ShareBuilderFactory {

    public static ShareBuilder newBuilder() {
        return new ShareBuilder();
    }
}
