// The start: does what Android and its launcher would, under Robolectric (the host here). It starts the
// video API stand-in on loopback, points the JVM's proxy setting at it, starts the app's launcher activity
// from its launcher intent on a device with an id, waits for the backend's answers and prints what the
// first screen shows, then stops both. Run: mvn -q test -Dtest=Launcher [-Dvideos=data file] [-Dyoutubekey=key]
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1200dp") // a screen large enough to hold every category
public class Launcher {

    @Test
    public void start() throws Exception {
        VideoApi api = VideoApi.start(0, System.getProperty("youtubekey", "stand-in-youtube-key"),
                System.getProperty("videos", "stubs/videos.tsv"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            createProviders(context);
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            ViewGroup content = (ViewGroup) controller.get().getWindow().getDecorView();
            idleUntil(() -> api.stored.contains("key asked") && screen(content, "").contains("\n    "), 10000);
            idleUntil(() -> false, 2000); // the thumbnails
            System.out.print(screen(content, ""));
            controller.pause().stop().destroy();
        } finally {
            api.stop();
        }
    }

    /** The texts on screen, a line each, a list's rows indented. */
    private static String screen(ViewGroup group, String indent) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.isShown()) {
                text.append(indent).append(((TextView) child).getText()).append('\n');
            } else if (child instanceof ViewGroup) {
                text.append(screen((ViewGroup) child, child instanceof RecyclerView ? indent + "    " : indent));
            }
        }
        return text.toString();
    }

    /** Creates the content providers of the app's manifest, as Android does when it starts the app's process. */
    @SuppressWarnings("unchecked")
    public static void createProviders(Context context) throws Exception {
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Runs the main looper, its clock with the real one, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }
}
