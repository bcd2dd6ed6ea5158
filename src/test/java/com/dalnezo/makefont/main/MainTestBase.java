package com.dalnezo.makefont.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's tests: start it as its openers do, find views in its tabs, and make server state (other users' fonts) by plain calls to the replacement. */
public abstract class MainTestBase extends AppTestBase {

    @Before
    public void storageIsMountedWithRoom() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000); // 40 MB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static ActivityMainNew openMain(Intent intent) throws InterruptedException {
        ActivityMainNew main = Robolectric.buildActivity(ActivityMainNew.class, intent).setup().get();
        idle(1500);
        return main;
    }

    protected static Intent mainIntent() { return new Intent(RuntimeEnvironment.getApplication(), ActivityMainNew.class); }

    /** The next screen of this class the app starts (others it starts meanwhile are passed over), or null. */
    protected static Intent started(Class<?> cls) throws InterruptedException {
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) { hit[0] = i; return true; }
            return false;
        });
        return hit[0];
    }

    /** Taps a view a second after the last tap (the app drops taps closer than that, on the wall clock). */
    protected static void tap(View v) throws InterruptedException {
        Thread.sleep(1050);
        v.performClick();
    }

    protected static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(ActivityMainNew main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return (T) f;
        return null;
    }

    protected static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    protected static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** A call to the replacement, as another device would make it. */
    protected static JsonObject post(String call, Object... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/mobile.php/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes("UTF-8")); }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }

    /** A font of user uid, new; or with some characters written, paid for and generated at once. Returns its id. */
    protected static String makeFont(int uid, String name, boolean generate) throws Exception {
        String id = post("Handziku/s_ziku", "user_id", uid, "ziku_name", name).get("ziku_id").getAsString();
        if (generate) {
            post("Handziku/update_dzziku", "user_id", uid, "ziku_id", id, "complete_count", 50);
            payFor(uid, id); // a user's second generation needs a paid order
            post("Handziku/update_state", "user_id", uid, "ziku_id", id);
        }
        Thread.sleep(5);
        return id;
    }
}
