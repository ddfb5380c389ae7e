package com.velberia.wps.showtime;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.CloudServer;

/**
 * The app's start in its host: the stand-in cloud back end starts with one user (system property
 * standin.user, "account:password"), the SDK is pointed at it, and Robolectric launches the
 * launcher activity. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] user = System.getProperty("standin.user", "demo:demo123").split(":", 2);
        CloudServer cloud = CloudServer.start(Integer.getInteger("standin.port", 0)).use();
        cloud.accounts.addUser(user[0], user[1]);
        System.out.println("stand-in cloud back end at " + cloud.url() + ", user " + user[0]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("MainActivity started");
        System.out.println("  page loaded: " + shadow.getLastLoadedUrl());
        System.out.println("  bridge androidbridge: " + shadow.getJavascriptInterface("androidbridge"));
        cloud.stop();
    }
}
