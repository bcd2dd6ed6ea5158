// Stand-in for cn.finalteam:galleryfinal (model.PhotoFolderInfo).
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;
import java.util.List;

public class PhotoFolderInfo implements Serializable {
    private int folderId;
    private String folderName;
    private PhotoInfo coverPhoto;
    private List<PhotoInfo> photoList;

    /**
     * Id and name have no getters here, unlike GalleryFinal's PhotoFolderInfo.
     */
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }
}
