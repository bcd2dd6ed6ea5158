// Stand-in for cn.finalteam:galleryfinal (utils.PhotoTools: the device's photos, by folder, from MediaStore).
package cn.finalteam.galleryfinal.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoTools {
    /** Folder 0 is "所有图片" (every photo, newest first); then one folder per bucket. Paths in filterList are left out. */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context, List<String> filterList) {
        List<PhotoFolderInfo> folders = new ArrayList<>();
        PhotoFolderInfo all = folder(0, "所有图片");
        Map<Integer, PhotoFolderInfo> byBucket = new HashMap<>();
        String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(3);
                if (path == null || (filterList != null && filterList.contains(path)) || !new File(path).exists()) continue;
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(cursor.getInt(1));
                photo.setPhotoPath(path);
                if (all.getCoverPhoto() == null) all.setCoverPhoto(photo);
                all.getPhotoList().add(photo);
                int bucketId = cursor.getInt(0);
                PhotoFolderInfo f = byBucket.get(bucketId);
                if (f == null) {
                    byBucket.put(bucketId, f = folder(bucketId, cursor.getString(2)));
                    f.setCoverPhoto(photo);
                    folders.add(f);
                }
                f.getPhotoList().add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        if (all.getPhotoList().size() > 0) folders.add(0, all);
        return folders;
    }

    private static PhotoFolderInfo folder(int id, String name) {
        PhotoFolderInfo f = new PhotoFolderInfo();
        f.setFolderId(id);
        f.setFolderName(name);
        f.setPhotoList(new ArrayList<PhotoInfo>());
        return f;
    }
}
