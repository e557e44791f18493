package com.mivorio.dev883054.app1034686;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screens' tests share: waiting for background work, long-pressing a view, reading a
 * started chooser, finding the photos copied under the public Pictures folder, reading a stream.
 */
final class TestSupport {
    static final String PHOTO_DIR = "Gallery217802/gallery_1034686_883054_217802/";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (background decoding posts back to it). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition never held", condition.call());
    }

    /** The context menu that a long press on the view builds, as the window builds it. */
    static ContextMenuBuilder contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    /** The menu item of the given group (1 set as wallpaper, 3 share). */
    static MenuItem itemOfGroup(ContextMenuBuilder menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + groupId);
    }

    /** The intent that the chooser offers, checking that it is a chooser. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Whether the public Pictures folder holds nothing: no photo was copied to set it as wallpaper. */
    static boolean picturesHoldNothing() {
        String[] held = pictures().list();
        return held == null || held.length == 0;
    }

    /** The copy of that name in the one folder under the public Pictures folder that the screens copy photos into. */
    static File copied(String name) {
        File[] folders = pictures().listFiles();
        assertEquals("folders under Pictures", 1, folders == null ? 0 : folders.length);
        return new File(folders[0], name);
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** All the bytes of the stream, which it closes. */
    static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
