/*
 * Plain holder for one character entry: a title, a path, content text, pixel width and height, an
 * index and an optional id. Values are fixed at construction, and only title, path, content, width
 * and height can be read back.
 */
package com.dalnezo.makefont.createrttf.camera.model;

public class CharItem {
    private int id;
    private String title;
    private String path;
    private String content;
    private int width;
    private int height;
    private int index;

    /**
     * Leaves id at 0. The argument order is height, index, width, which differs from the field
     * order, so callers must pass width last.
     */
    public CharItem(String title, String path, String content, int height, int index, int width) {
        super();

        this.title = title;
        this.path = path;
        this.content = content;
        this.width = width;
        this.height = height;
        this.index = index;
    }

    /**
     * Same as the other constructor but also sets id; width is still the last argument.
     */
    public CharItem(int id, String title, String path, String content, int height, int index, int width) {
        super();
        this.id = id;
        this.title = title;
        this.path = path;
        this.content = content;
        this.width = width;
        this.height = height;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getContent() {
        return content;
    }
}
