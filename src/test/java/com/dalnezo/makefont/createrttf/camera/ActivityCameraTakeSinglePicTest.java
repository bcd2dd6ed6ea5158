/*
 * Tests retaking one character of a camera font from an album picture. A new camera font is
 * created, the first cell of its page browser opens ActivityCameraTakeSinglePic, and the album
 * pick is answered with a drawn PNG served through a local media provider. Confirming must save
 * the character image under the decimal value of its hex code, mark it written in the database and
 * broadcast the page taken, so the browser's written count becomes 1. A second test checks that a
 * touch at the middle of the rotation bar hits its thumb.
 */
package com.dalnezo.makefont.createrttf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ActivityCameraTakeSinglePicTest extends AppTestBase {
    /**
     * Static because Robolectric creates the provider itself and passes it no arguments.
     * pickFromAlbum sets the path before the provider is registered.
     */
    static String albumPath;

    /** The system album's media provider: answers the picked picture's file path. */
    public static class AlbumProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri and selection. Any query gets one row whose DATA column holds albumPath.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{albumPath});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Tapping the first sample cell on the browser opens the single-character screen. That screen
     * is built from the started intent so it gets the font code and page number.
     */
    private ActivityCameraTakeSinglePic openRetakeOfFirstCell(ActivityCameraDetail detail) throws Exception {
        detail.findViewById(R.id.font_sample_image).performClick();
        Intent single = nextStarted();
        assertEquals(ActivityCameraTakeSinglePic.class.getName(), screenOf(single));
        return Robolectric.buildActivity(ActivityCameraTakeSinglePic.class, single).setup().get();
    }

    /**
     * Draws a 300 by 400 white picture with a black cross: one bar from x 60 to 240 at y 180 to
     * 210, and one from x 135 to 165 at y 80 to 320. Then it makes the app's album pick return it.
     */
    private void pickFromAlbum(ActivityCameraTakeSinglePic screen) throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.BLACK);
        g.fillRect(60, 180, 180, 30);
        g.fillRect(135, 80, 30, 240);
        ImageIO.write(img, "png", pic);
        albumPath = pic.getPath();
        // Registered under the media authority, so resolving the picked content uri reaches
        // AlbumProvider.
        Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers an activity that matches the pick intent, so the package manager reports one
        // that can handle it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        screen.findViewById(R.id.activity_font_camera_single_album).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        // Answers the screen's pending pick as the gallery would, with RESULT_OK and a media uri.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    @Test
    public void albumPictureRetakesOneCharacterAndUploadsIt() throws Exception {
        int uid = signIn("5559101");
        ActivityCameraDetail detail = ActivityCameraDetailTest.openNewCameraFont("单字体");
        waitFor(() -> false);
        ActivityCameraTakeSinglePic screen = openRetakeOfFirstCell(detail);
        String code = screen.getIntent().getStringExtra("font_code");
        pickFromAlbum(screen);
        screen.findViewById(R.id.activity_font_camera_single_confirm).performClick();
        assertTrue(waitFor(screen::isFinishing));
        // The PNG is named by the decimal value of the hex code. For example, code 4e00 gives
        // 19968.png.
        assertTrue(new File(StoragePaths.getCameraCharsDir("" + detail.fontId) + Integer.parseInt(code, 16) + ".png").exists());
        assertTrue(TtfDatabase.getInstance().isCharWritten(uid, detail.fontId, code));
        // The broadcast's extra is named pagenum, while the screen's own extra is page_num, and
        // both carry the same value.
        Intent taken = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.dalnezo.makefont.ON_PAGE_TAKEN".equals(i.getAction())).findFirst().orElse(null);
        assertEquals(screen.getIntent().getStringExtra("page_num"), taken.getStringExtra("pagenum"));
        // Drains the looper so the browser handles the broadcast before its count is read.
        waitFor(() -> false);
        assertEquals(1, detail.hadWritten);
    }

    @Test
    public void rotationBarStartsAtTheMiddle() throws Exception {
        signIn("5559102");
        ActivityCameraDetail detail = ActivityCameraDetailTest.openNewCameraFont("转角体");
        waitFor(() -> false);
        ActivityCameraTakeSinglePic screen = openRetakeOfFirstCell(detail);
        MidSeekBar bar = screen.findViewById(R.id.activity_font_camera_single_seek_bar);
        assertTrue(waitFor(() -> bar.isShown() && bar.getWidth() > 0));
        // The thumb's vertical centre: the width_30 dimension plus half of the thumb drawable's
        // intrinsic height.
        float thumbY = screen.getResources().getDimension(R.dimen.width_30)
                + screen.getResources().getDrawable(R.drawable.single_pic_seek_bar_thumb).getIntrinsicHeight() / 2f;
        // 1: the touch lands on the thumb, which stands at 0 in the middle of the bar.
        assertEquals(1, bar.hitTest(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, thumbY, 0)));
    }
}
