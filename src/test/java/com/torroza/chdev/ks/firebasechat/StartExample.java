/*
 * Starts the launcher activity with all services reset, checks that it routes to phone sign-in,
 * renders that screen into a 480 by 800 bitmap and saves it as a PNG. NATIVE graphics mode makes
 * Robolectric draw real pixels, so the saved picture shows the actual layout.
 */
package com.torroza.chdev.ks.firebasechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.ui.activities.PhoneAuthActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher, follows its routing to the next screen and
 * writes a picture of that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startApp() throws Exception {
        // After the reset nobody is signed in, and the splash screen is expected to route to phone
        // sign-in.
        TestSupport.resetServices();
        SplashActivity splash = TestSupport.startSplashAndWait();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());

        // Starts the sign-in screen with the splash screen's own intent, so any extras it set are
        // passed along.
        Activity screen = TestSupport.startActivity(PhoneAuthActivity.class, next).get();
        View root = screen.getWindow().getDecorView();
        // The window is never laid out on its own, so it is measured and laid out at exactly the
        // bitmap's 480 by 800 size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Start screen written to " + out.getAbsolutePath());
    }
}
