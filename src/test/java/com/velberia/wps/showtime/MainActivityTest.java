package com.velberia.wps.showtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsPortalWithBridge() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(Data.HOST_URL, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("androidbridge") instanceof JavaScriptObject);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadow.getWebChromeClient());
    }
}
