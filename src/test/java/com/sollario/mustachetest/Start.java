package com.sollario.mustachetest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server, launches the app from its launcher in
 * Robolectric, waits for the config and the home section, prints what the main screen shows and
 * saves a screenshot to target/start.png. Not named like a test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MixedMainActivity activity = startApp();
        waitFor("home", () -> activity.getSupportFragmentManager().findFragmentById(R.id.config_content) instanceof Fragment_SectionHome);
        final View home = activity.getSupportFragmentManager().findFragmentById(R.id.config_content).getView();
        waitFor("home content", () -> shadowOf(findWebView(home)).getLastLoadDataWithBaseURL() != null);
        System.out.println("== Home section (rendered from the Home flat plan):");
        System.out.println(shadowOf(findWebView(home)).getLastLoadDataWithBaseURL().data
                .replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s*\\n\\s*", "\n").trim());
        System.out.println("== Menu:");
        for (String line : texts(activity.findViewById(R.id.config_menu))) {
            System.out.println(line);
        }
        final View root = activity.getWindow().getDecorView();
        final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png");
    }
}
