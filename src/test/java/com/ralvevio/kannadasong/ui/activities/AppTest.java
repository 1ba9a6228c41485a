/*
 * Base for the Robolectric screen tests. Before each test it starts a local VideoApi and sends the
 * app's HTTP through it as a proxy. It then resets the static userId and YouTube key so no test
 * sees another's values. Helpers start activities with the full lifecycle, follow the intent an
 * activity fired, and poll until background results show up, failing after ten seconds.
 */
package com.ralvevio.kannadasong.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.kannadasong.R;
import com.ralvevio.kannadasong.utils.Const;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Launcher;
import standin.VideoApi;

/** Runs the app against the stand-in video API, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Context context = RuntimeEnvironment.getApplication();
    VideoApi api;

    @Before
    public void startBackend() throws Exception {
        api = VideoApi.start(0, "test-key", "stubs/videos.tsv");
        // These system properties route plain-http URLConnections through the local server, so the
        // app's own backend URLs are answered without being changed; https URLs would not use this
        // proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        Launcher.createProviders(context);
        // These statics outlive each activity, so they are reset before every test; the next
        // MainActivity must fetch them from the backend again.
        MainActivity.userId = 0;
        Const.YoutubeApiKey = "";
    }

    @After
    public void stopBackend() {
        api.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" if the condition has not become true within 10000 ms.
        assertTrue("timed out", Launcher.idleUntil(condition, 10000));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so any requests made in
        // onCreate have already been queued when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, with its intent. */
    static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Throws NullPointerException when no activity was started, because getNextStartedActivity
        // then returns null.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    MainActivity openMain() throws InterruptedException {
        MainActivity main = start(MainActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Waits for the first category row to be bound and for its inner video list to have a
        // child, meaning the category answer arrived and that row's video adapter has laid out.
        waitFor(() -> item(main.recyclerView, 0) != null && item(main.recyclerView, 0).<RecyclerView>findViewById(R.id.recyclerView).getChildCount() > 0);
        return main;
    }

    /** Opens Devotional's full list from the home screen's "more", and waits for its first page. */
    CategoryMoreActivity openCategory() throws Exception {
        MainActivity main = openMain();
        item(main.recyclerView, 0).findViewById(R.id.tvMore).performClick();
        CategoryMoreActivity more = (CategoryMoreActivity) follow(main);
        waitFor(() -> item(more.recyclerView, 0) != null);
        return more;
    }

    static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null while that position is not laid out, for example off screen, which is why callers
        // poll with waitFor instead of reading once.
        return holder == null ? null : holder.itemView;
    }

    /** The drawable resource an image shows. */
    static int icon(ImageView view) {
        // Compares by the resource id the drawable was created from, not by its pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
