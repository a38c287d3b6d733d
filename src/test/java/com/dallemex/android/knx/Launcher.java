/*
 * Runs the app's start screen headlessly under Robolectric with native graphics, so the screen can
 * be seen without a device. It can first add projects named in the projects system property, then
 * sets up MainActivity and renders its window into a 480 by 800 bitmap. It writes that bitmap as a
 * PNG, prints every visible non-empty text, and does the same printing for a dialog that is still
 * showing.
 */
package com.dallemex.android.knx;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallemex.android.knx.activity.MainActivity;
import com.dallemex.android.knx.model.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The host's part only: Robolectric creates KNXApplication from the manifest, this starts the
 * launcher activity through its life cycle, saves the screen as target/screen.png and prints
 * the texts the user sees, also those of a dialog shown on start. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // -Dprojects=Home,Office lists these projects, added as the project dialog adds them
        for (String name : System.getProperty("projects", "").split(",")) {
            // An unset property splits into a single empty name, which is skipped, so no project
            // is added.
            if (!name.isEmpty()) {
                Project.addProject(null, name, "127.0.0.1", "3700", "", "", true);
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView().getRootView();
        // The decor view is measured and laid out by hand at exactly the bitmap's size, so that
        // draw fills the whole 480x800 canvas.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist. try-with-resources closes the stream even if
        // compression throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png; visible texts:");
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown on start:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Running the rest of the life cycle lets the activity release what setup gave it.
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        // A view that is hidden or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
