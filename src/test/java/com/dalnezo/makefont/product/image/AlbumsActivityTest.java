/*
 * Tests of picking an image into a product. Media, registered under the "media" authority, answers
 * every query with a single row naming a PNG the test writes under external storage, so the album
 * lists that photo. pickCropAndInsert takes it through AlbumsActivity and
 * SinglePictureEditActivity and back into the editor. Each started-for-result intent and each
 * result is handed over by hand with Robolectric shadows, since no screen stack runs. The test
 * then checks the saved draft. tooTallPhotoIsRefused checks that the album refuses an oversized
 * photo.
 */
package com.dalnezo.makefont.product.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.product.ProductEditActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

public class AlbumsActivityTest extends AppTestBase {

    /** The device's photo store, holding one photo. */
    public static class Media extends ContentProvider {
        /**
         * Set by each test before the provider is registered; every query returns whatever path it
         * holds at that moment.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, arguments and order, and uses the caller's column names; the
         * four values fill those columns by position, and MatrixCursor.addRow throws
         * IllegalArgumentException if cols does not have exactly four entries.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{7, 1, "Camera", path});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Waits until the list has more than pos items and position pos is laid out, then returns that
     * holder.
     */
    private static RecyclerView.ViewHolder item(Activity a, int list, int pos) throws InterruptedException {
        RecyclerView rv = a.findViewById(list);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() > pos && rv.findViewHolderForAdapterPosition(pos) != null));
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /** In the editor, "add image" opens the album; the user picks the photo, crops it at 1:1, and a square image section follows the text. */
    @Test
    public void pickCropAndInsert() throws Exception {
        signIn("5558001");
        // A 400×300 photo, so the 1:1 crop below has to change its shape.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p400x300.png");
        photo.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        Media.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        ProductEditActivity edit = ProductEditActivityTest.open();
        ProductEditActivityTest.edit(edit, 2).setText("图前");
        ProductEditActivityTest.edit(edit, 2).requestFocus();
        waitFor(() -> false);
        shadowOf(edit).setCurrentFocus(ProductEditActivityTest.edit(edit, 2)); // Robolectric's activity reports no focus unless told
        edit.findViewById(R.id.activity_note_edit_bottom_menu_add_image).performClick();
        // The editor starts the album for a result; this intent is kept to return the album's
        // result to the editor later.
        Intent toAlbums = shadowOf(edit).getNextStartedActivityForResult().intent;
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums).setup().get();
        // Selecting the photo's image view is expected to enable the complete button, checked
        // next.
        item(albums, R.id.activity_albums_photo_list, 1).itemView.findViewById(R.id.item_albums_list_iv).performClick();
        assertTrue(albums.findViewById(R.id.activity_albums_complete).isEnabled());
        albums.findViewById(R.id.activity_albums_complete).performClick();
        Intent toCrop = shadowOf(albums).getNextStartedActivityForResult().intent;

        SinglePictureEditActivity crop = Robolectric.buildActivity(SinglePictureEditActivity.class, toCrop).setup().get();
        waitFor(() -> false);
        item(crop, R.id.ratio_list, 2).itemView.performClick(); // 1:1
        crop.findViewById(R.id.activity_single_picture_edit_complete).performClick();
        assertTrue(waitFor(crop::isFinishing));
        Intent cropped = shadowOf(crop).getResultIntent();
        ProductImage image = (ProductImage) cropped.getSerializableExtra("imagePath");
        // From a 400×300 source, a 1:1 crop must give equal width and height.
        assertEquals(image.getImageWidth(), image.getImageHeight());

        // Handing the crop result to the album is expected to finish the album and set the result
        // that is then passed back to the editor.
        shadowOf(albums).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        assertTrue(albums.isFinishing());
        shadowOf(edit).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        waitFor(() -> false);
        edit.findViewById(R.id.activity_note_edit_bottom_menu_keyboard_hide).performClick();
        edit.onBackPressed();
        assertTrue(waitFor(edit::isFinishing));
        // The image section is expected at position 3, right after the body text at 2, and to have
        // section type 4.
        ProductSection s = ProductManager.getInstance().loadDraft().getSections().get(3);
        assertEquals(4, s.getSectionType());
        assertEquals(new File(image.getImageUrl()).getName(), new File(s.getImage().getImageUrl()).getName()); // the draft keeps its own copy
        // The draft's copy must exist on disk, not just be named in the section.
        assertTrue(new File(s.getImage().getImageUrl()).exists());
    }
    /** A photo taller than 8000 px is refused before the crop screen opens. */
    @Test
    public void tooTallPhotoIsRefused() throws Exception {
        // No user is signed in; the album alone is opened here, without the editor.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p50x8001.png");
        photo.getParentFile().mkdirs();
        // 8001 px tall is just over the 8000 px limit.
        javax.imageio.ImageIO.write(new BufferedImage(50, 8001, BufferedImage.TYPE_BYTE_GRAY), "png", photo);
        Media.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlbumsActivity.class)).setup().get();
        item(albums, R.id.activity_albums_photo_list, 1).itemView.findViewById(R.id.item_albums_list_iv).performClick();
        albums.findViewById(R.id.activity_albums_complete).performClick();
        assertEquals("图片尺寸过大，无法处理", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No crop screen is started, so the refusal happens in the album itself.
        assertNull(shadowOf(albums).getNextStartedActivityForResult());
    }
}
