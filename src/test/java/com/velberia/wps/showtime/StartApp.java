package com.velberia.wps.showtime;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start in its host: Robolectric launches the launcher activity and this prints what it
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("MainActivity started");
        System.out.println("  page loaded: " + shadow.getLastLoadedUrl());
        System.out.println("  bridge androidbridge: " + shadow.getJavascriptInterface("androidbridge"));
    }
}
