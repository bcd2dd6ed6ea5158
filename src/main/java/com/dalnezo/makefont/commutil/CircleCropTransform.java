package com.dalnezo.makefont.commutil;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/** 圆形裁剪 (头像) */
public class CircleCropTransform extends CircleCrop {
}
