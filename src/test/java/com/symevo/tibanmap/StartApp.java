/*
 * Opens the app and writes to standard output the toolbar title and each drawer group with its
 * layers, a star marking the checked layer. It then draws the whole window into a bitmap and
 * writes that to a PNG file under the working directory.
 */
package com.symevo.tibanmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric plays the phone, the launcher opens the app, and the map
 * screen is kept, described and saved as target/map-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart app = AppStart.launch();
        MapActivity activity = app.activity;
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Every top-level drawer item must have a submenu, or getSubMenu gives null and the loop
        // throws.
        for (int g = 0; g < drawer.size(); g++) {
            MenuItem group = drawer.getItem(g);
            System.out.println("Drawer group: " + group.getTitle());
            for (int i = 0; i < group.getSubMenu().size(); i++) {
                MenuItem layer = group.getSubMenu().getItem(i);
                System.out.println("    " + (layer.isChecked() ? "* " : "  ") + layer.getTitle());
            }
        }
        View window = activity.getWindow().getDecorView();
        // The window size comes from the w411dp-h731dp qualifier, so the picture has that screen's
        // pixel size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        File file = new File("target/map-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + file.getAbsolutePath());
    }
}
