// Stand-in for cn.finalteam:galleryfinal (model.PhotoInfo, with the fork's camera/selection fields).
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private int photoId;
    private String photoPath, usedPhotoPath;
    private boolean canmera, selected, addImageIcon;

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getUsedPhotoPath() {
        return usedPhotoPath;
    }

    public void setUsedPhotoPath(String usedPhotoPath) {
        this.usedPhotoPath = usedPhotoPath;
    }

    public boolean isCanmera() {
        return canmera;
    }

    public void setCanmera(boolean canmera) {
        this.canmera = canmera;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAddImageIcon() {
        return addImageIcon;
    }

    public void setAddImageIcon(boolean addImageIcon) {
        this.addImageIcon = addImageIcon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoInfo && ((PhotoInfo) o).photoId == photoId && String.valueOf(photoPath).equals(String.valueOf(((PhotoInfo) o).photoPath));
    }

    @Override
    public int hashCode() {
        return photoId;
    }
}
