package com.dalnezo.makefont.commbean;

import java.io.Serializable;

/**
 * Serializable image description made of a URL, an int width and height, and a float scale, all
 * private behind getter and setter pairs. Nothing here derives the scale from the width and
 * height. Each value is set on its own, and unset numbers stay 0.
 */
public class ProductImage implements Serializable {
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private float imageScale;

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public int getImageWidth() { return imageWidth; }

    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }

    public int getImageHeight() { return imageHeight; }

    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }

    public float getImageScale() { return imageScale; }

    public void setImageScale(float imageScale) { this.imageScale = imageScale; }
}
