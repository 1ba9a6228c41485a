// Stand-in for the YouTube Android Player API (a service of the YouTube app, served by no registry):
// the base activity that hosts a YouTubePlayerView, here a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
