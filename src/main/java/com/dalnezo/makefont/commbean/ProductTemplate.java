package com.dalnezo.makefont.commbean;

import java.io.Serializable;

/**
 * Serializable template description with private fields behind accessors: id, name, image URL,
 * template URL, category id, int status and progress, a selected flag, a local path and a
 * ProductTemplateContent. Status and progress are plain ints that start at 0, and no range is
 * checked.
 */
public class ProductTemplate implements Serializable {
    private String id;
    private String templateName;
    private String imageUrl;
    private String templateUrl;
    private String categoryId;
    private int status;
    private int progress;
    private boolean selected;
    private String localPath;
    private ProductTemplateContent content;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTemplateName() { return templateName; }

    public void setTemplateName(String templateName) { this.templateName = templateName; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    /**
     * templateUrl has a getter but no setter, so no method of this class assigns it.
     */
    public String getTemplateUrl() { return templateUrl; }

    public String getCategoryId() { return categoryId; }

    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public int getProgress() { return progress; }

    /**
     * Any int is stored as given, without clamping.
     */
    public void setProgress(int progress) { this.progress = progress; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public String getLocalPath() { return localPath; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public ProductTemplateContent getContent() { return content; }

    public void setContent(ProductTemplateContent content) { this.content = content; }
}
