/*
 * A stand-in for the Android device: the README's start command. It starts the stand-in news server
 * of stubs/, launches the app from its launcher activity under Robolectric, waits until the main
 * screen has loaded the dashboard from that server, prints what the screen shows and writes a
 * screenshot to target/app-start.png.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.RunningApp;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends RunningApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        NavigationDrawerActivity main = startApp();
        System.out.println("News server (stand-in): " + server.apiURL());
        System.out.println("Screen: " + main.getTitle());
        System.out.println("Slider pages: " + ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        print("Latest news", (ViewGroup) main.findViewById(R.id.latestNewsInflateView));
        print("Videos", (ViewGroup) main.findViewById(R.id.videoNewsInflateView));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder entries = new StringBuilder("Side menu:");
        for (int i = 0; i < menu.size(); i++) {
            entries.append(" [").append(menu.getItem(i).getTitle()).append("]");
        }
        System.out.println(entries);

        View screen = main.getWindow().getDecorView();
        waitFor(() -> screen.getWidth() > 0);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(String section, ViewGroup cards) {
        System.out.println(section + ":");
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            System.out.println("  " + ((TextView) card.findViewById(R.id.titleOfNews)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.createdDate)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.editorName)).getText());
        }
    }
}
