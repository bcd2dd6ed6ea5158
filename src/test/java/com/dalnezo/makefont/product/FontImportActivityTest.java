package com.dalnezo.makefont.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FontImportActivityTest extends AppTestBase {

    /** What another app sends: VIEW of a .ttf file. */
    static Intent viewTtf() throws Exception {
        File ttf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "外来字体.ttf");
        Files.copy(new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf").toPath(), ttf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(ttf), "application/x-font-ttf");
        i.setClassName(RuntimeEnvironment.getApplication(), FontImportActivity.class.getName());
        return i;
    }

    /**
     * Another app's VIEW of a .ttf reaches the import screen. (The import itself stops at
     * FontNameReader.readFile, whose RandomAccessFile mode the first commit leaves blank.)
     */
    @Test
    public void otherAppsTtfViewOpensImportScreen() throws Exception {
        Intent view = viewTtf().setComponent(null);
        assertEquals(FontImportActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void signedOutImportGoesToSplash() throws Exception {
        FontImportActivity a = Robolectric.buildActivity(FontImportActivity.class, viewTtf()).setup().get();
        assertEquals(SplashActivity.class.getName(), screenOf(shadowOf(a).getNextStartedActivity()));
        assertTrue(a.isFinishing());
        assertFalse(new File(AppConfig.localFontDir + "0").exists() && new File(AppConfig.localFontDir + "0").list().length > 0);
    }

    /**
     * Signed in, another app's font reaches the screen and a SEND stream is copied in, but
     * FontNameReader.readFile opens the font with a RandomAccessFile mode the first commit leaves
     * blank: the import stops with "字体文件解析失败" and nothing is added to the user's fonts.
     */
    @Test
    public void signedInImportStopsAtReadingTheFontName() throws Exception {
        int uid = signIn("5580001");
        FontImportActivity view = Robolectric.buildActivity(FontImportActivity.class, viewTtf()).setup().get();
        assertTrue(waitFor(() -> "字体文件解析失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(view.isFinishing());

        Uri stream = Uri.parse("content://other.app/fonts/7");
        File ttf = new File(viewTtf().getData().getPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(stream, new FileInputStream(ttf));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/x-font-ttf").putExtra(Intent.EXTRA_STREAM, stream);
        send.setClassName(RuntimeEnvironment.getApplication(), FontImportActivity.class.getName());
        ShadowToast.reset();
        FontImportActivity a = Robolectric.buildActivity(FontImportActivity.class, send).setup().get();
        File[] copied = new File(AppConfig.localFontDir + uid + File.separator + "temp").listFiles();
        assertEquals(1, copied.length);
        assertEquals(ttf.length(), copied[0].length());
        assertTrue(waitFor(() -> "字体文件解析失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        assertEquals(1, new File(AppConfig.localFontDir + uid).list().length); // only the temp folder
    }
}
