/*
 * Drives MainActivity under Robolectric and checks what it does around its WebView: the first page
 * and loading dialog, error pages, the back key, the JavaScript bridge registered as
 * androidbridge, sharing, file picking and keyboard notices. Each test gets a freshly launched
 * activity from setUp, along with its WebView, that view's shadow and the bridge object. Tests
 * fake history with pushEntryToHistory and feed client callbacks by hand. After bridge calls they
 * idle the main looper so posted work has run before the checks. HistoryWebView is installed for
 * every test through @Config, so back navigation can ask how far it may step.
 */
package com.velberia.wps.showtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The portal page and what the app does around it (jobs A1 to A6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.HistoryWebView.class)
public class MainActivityTest {

    /** Robolectric's WebView keeps a history but can't tell how far it reaches; this tells it. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        /**
         * Answers from the shadow's own history copy. With four entries and the current index at
         * 3, steps -2 gives index 1 and true, while steps -4 gives -1 and false.
         */
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList list = copyBackForwardList();
            int index = list.getCurrentIndex() + steps;
            return index >= 0 && index < list.getSize();
        }
    }

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadow;
    private JavaScriptObject bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        shadow = shadowOf(webView);
        // The cast fixes that MainActivity registers a JavaScriptObject under androidbridge; the
        // first test asserts it is not null.
        bridge = (JavaScriptObject) shadow.getJavascriptInterface("androidbridge");
    }

    /**
     * Pushes each url onto the shadow's history in order, so the last one is the page the view
     * shows.
     */
    private void history(String... urls) {
        for (String url : urls) {
            shadow.pushEntryToHistory(url);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request the page makes for url: its main document, or a part of it. */
    private WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy stands in for the interface: getUrl returns the parsed url and
        // isForMainFrame returns mainFrame. Any other boolean method returns true and every other
        // method returns null, so request(Data.HOST_URL, true) reads as the main document failing.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getName().equals("isForMainFrame") ? mainFrame
                        : method.getReturnType() == boolean.class ? true : null);
    }

    @Test
    public void startShowsPortalWithBridgeAndLoadingDialog() {
        assertEquals(Data.HOST_URL, shadow.getLastLoadedUrl());
        assertNotNull(bridge);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadow.getWebChromeClient();
        // At 30 percent the loading dialog must be up, and at 100 it must be hidden again.
        chrome.onProgressChanged(webView, 30);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        chrome.onProgressChanged(webView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A host-lookup failure fed to onReceivedError twice: first for a sub-resource, then for
        // the main frame.
        WebResourceError lookup = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // an image of the page fails: the page stays
        shadow.getWebViewClient().onReceivedError(webView, request("https://img.example/a.png", false), lookup);
        assertEquals(Data.HOST_URL, shadow.getLastLoadedUrl());
        // Only a main-frame failure swaps the page for Data.ERROR_PAGE.
        shadow.getWebViewClient().onReceivedError(webView, request(Data.HOST_URL, true), lookup);
        assertEquals(Data.ERROR_PAGE, shadow.getLastLoadedUrl());

        // With no active network, an activity launched afterwards loads the error page at start.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebView offline = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
        assertEquals(Data.ERROR_PAGE, shadowOf(offline).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksHistorySkippingOfflinePage() {
        // History ends on page b with the error page just behind it; one back press must land on
        // a, so the error page is stepped over rather than shown.
        history(Data.HOST_URL, "https://portal.example/a", Data.ERROR_PAGE, "https://portal.example/b");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://portal.example/a", webView.getUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Data.HOST_URL, webView.getUrl());

        // Once the view says it cannot go back, the first press only shows a toast and leaves the
        // activity running; a second press finishes it.
        shadow.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeNavigation() {
        history(Data.HOST_URL, Data.ERROR_PAGE, "https://portal.example/a");
        // The bridge's back also steps over the error page, from a straight to the portal, and
        // then shows a toast; idle() lets the posted navigation run first.
        bridge.onBackPressed();
        idle();
        assertEquals(Data.HOST_URL, webView.getUrl());
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());

        bridge.onGotoIndex();
        idle();
        // The index is loaded by this exact address, with no trailing slash.
        assertEquals("https://portal.example", shadow.getLastLoadedUrl());
        // quit needs no idle: the activity is finishing as soon as the call returns.
        bridge.quit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeFacts() {
        assertEquals(3f, bridge.getVersionCode(), 0f);
        assertEquals("1.2_20180716", bridge.getVersionName());
        // The start-up flag reads true on the first call and false on the second.
        assertTrue(bridge.getIsStartUp());
        assertFalse(bridge.getIsStartUp());
        assertEquals("qh360", bridge.getChannelNo());
    }

    @Test
    public void shareFromPage() {
        // The bridge opens a chooser wrapping a send intent whose subject is the title and whose
        // text holds both the description and the link.
        bridge.share("Title", "https://portal.example/s", "https://portal.example/i.png", "Look");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Look"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://portal.example/s"));

        // Without a link or image, the text is the description alone.
        bridge.share("Title", null, null, "Look");
        idle();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void filePickedForPage() {
        // A one-slot array lets the lambda store the callback's value, since a captured local must
        // stay effectively final.
        final Uri[][] many = new Uri[1][];
        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onShowFileChooser(webView, value -> many[0] = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // A picked file comes back as a one-element array; a cancel with no data gives an empty
        // array, not null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, many[0]);

        chrome.onShowFileChooser(webView, value -> many[0] = value, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(0, many[0].length);

        final Uri[] one = {picked};
        // mUploadMessage is the single-Uri callback; on a cancel it receives null and the activity
        // clears the field.
        activity.mUploadMessage = (ValueCallback<Uri>) value -> one[0] = value;
        activity.onActivityResult(Data.FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
        assertNull(one[0]);
        assertNull(activity.mUploadMessage);
    }

    @Test
    public void softKeyboardToldToPage() {
        View decor = activity.getWindow().getDecorView();
        // The first pass runs at the starting height. Shrinking the screen to 200dp must then load
        // javascript:keyBoardShow(), and growing it to 470dp must load keyBoardHide().
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        RuntimeEnvironment.setQualifiers("h200dp");
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:keyBoardShow()", shadow.getLastLoadedUrl());
        RuntimeEnvironment.setQualifiers("h470dp");
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:keyBoardHide()", shadow.getLastLoadedUrl());
    }
}
