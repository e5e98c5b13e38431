package com.fennenex.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennenex.app.Main;
import com.fennenex.app.gui.wizard.StartWizardActivity;
import com.fennenex.lib.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import syncserver.SyncServer;

/**
 * Starts the app as its users do: Main under Robolectric, then each tab in turn, printing the
 * screen's visible texts (also to a .txt) and writing a PNG of it under target/screens; the
 * first run's wizard first, and the sync service stand-in started on this machine. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class RunApp {

    @Test
    public void run() throws Exception {
        // the sync service stand-in on this machine, with its demo user as the sync account
        SyncServer server = new SyncServer();
        server.addUser("demo@example.org:secret:stubs/syncserver/demo.ini");
        server.start(0);
        // Settings are written before Main is built, so its first start already uses this account.
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setSyncServerUrl(server.getUrl());
        settings.setOnlineUserName("demo@example.org");
        settings.setOnlinePassword("secret");
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // the first run's wizard, which Main starts
            Intent wizard = Shadows.shadowOf((Activity) main).getNextStartedActivity();
            // Only the first activity Main started is checked; null means no wizard.
            if (wizard != null) {
                show(Robolectric.buildActivity(StartWizardActivity.class, wizard).setup().get(), "wizard");
            }
            TabHost tabs = main.getTabHost();
            for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
                tabs.setCurrentTab(i);
                // Settled before show, so background results are drawn.
                settle();
                show(main, "tab-" + i + "-" + tabs.getCurrentTabTag());
            }
        } finally {
            // Reached even when a screen fails, so the server never outlives the test.
            server.stop();
        }
    }

    /** Lets the tab's background loads post their results to the main thread. */
    static void settle() throws InterruptedException {
        // A fixed two seconds, 20 × 100 ms, with no condition to end it sooner.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** Prints the visible texts of an activity's screen and writes its PNG. */
    static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out to exactly the bitmap's 480 × 800, so draw fills the whole PNG.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named after the screen and overwritten on each run.
        Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are bracketed in depth-first order; empty texts are left out.
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
