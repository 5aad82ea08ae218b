/*
 * Runs the app once in a Robolectric host with native graphics, so the main screen can be
 * inspected by hand. It starts StandInServer and the device stubs, builds TeleBlockerActivity and
 * TeleBlockerService, and lets the main looper run for a while. It then prints the texts of the
 * title buttons, flipper pages, list rows, banner, options menu and showing dialogs, and renders
 * the decor view to a PNG. The server is stopped in finally whether printing and drawing succeed
 * or not.
 */
package com.velvalia.teleblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.Device;
import stubs.StandInServer;

/**
 * Starts the program in its host (README: the start command): the phone's stand-ins, the stand-in
 * server, the main screen and the service it starts; prints what the screen shows and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Device.install();
            TeleBlockerActivity activity = Robolectric.buildActivity(TeleBlockerActivity.class).setup().get();
            Robolectric.buildService(TeleBlockerService.class).create();
            // 80 rounds of 100 ms real sleep plus 500 ms of looper time give background work about
            // 8 seconds of wall time and 40 seconds of main-looper time to post results before
            // anything is read.
            for (int i = 0; i < 80; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            }
            System.out.println("== Main screen");
            System.out.println("Title buttons: " + ((Button) activity.findViewById(R.id.id_main_title_filter_group)).getText()
                    + " | " + ((Button) activity.findViewById(R.id.id_main_title_filter_details)).getText());
            ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
            for (int i = 0; i < flipper.getChildCount(); i++) {
                System.out.println("Flipper: " + ((TextView) flipper.getChildAt(i)).getText());
            }
            ListView list = (ListView) activity.findViewById(R.id.id_main_list_layout);
            // getView with a null convertView inflates a fresh row for each position, so rows
            // outside the visible area are printed too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
            com.velvalia.autoroll.AutoRollView banner = activity.findViewById(R.id.id_autoroll);
            // A hidden banner prints a fixed note instead of its title and body.
            System.out.println("Banner: " + (banner.getVisibility() == View.VISIBLE
                    ? banner.getTitle() + " - " + banner.getBody() : "the ad view"));
            // A RoboMenu is filled by calling onCreateOptionsMenu directly, since no menu is
            // opened in the host.
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
            // getShownDialogs also returns dialogs already dismissed, so only those still showing
            // are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 480x800 before drawing, so it has
            // a size matching the bitmap it draws into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // FileOutputStream does not create the target directory, so it must already exist.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first text of a view tree: a TextView (a Button included) gives its own text without
     * visiting children, a group joins its children's non-empty texts with " / ", and any other
     * view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (text.length() > 0) {
                    sb.append(sb.length() > 0 ? " / " : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
