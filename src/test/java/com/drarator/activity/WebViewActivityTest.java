/*
 * Drives the app from launch through the mall tab and the about-us website entry, checking the
 * first page each WebView loads. It then walks the page's history with the title back button and
 * the back key, sends two full-screen requests, and checks when a back press finally closes the
 * screen. The intent the home screen started is replayed into a fresh WebViewActivity, so the test
 * reads that screen's own WebView.
 */
package com.drarator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.drarator.draggridview.R;
import com.drarator.run.StartApp;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void theMallAndTheWebsiteLoadTheirPagesAndBackGoesThroughHistoryBeforeClosing() throws Exception {
        // Clears the shared state left by earlier tests before the app is launched.
        Screens.reset();
        Activity home = StartApp.launch();
        Screens.click(home, R.id.home_act_mall_rbtn);
        WebView mall = home.findViewById(R.id.webview);
        assertEquals("http://www.shop.example/product.aspx", shadowOf(mall).getLastLoadedUrl());

        Screens.click(home, R.id.home_act_aboutus_rbtn);
        Screens.click(home, R.id.aboutus_fragment_website_ll);
        // The intent fired by the about-us entry is taken from the home screen's shadow and used
        // to build the page, so the page gets the same extras the app sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("关于我们", Screens.text(page, R.id.base_title_tv));
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.vendor.example", shadow.getLastLoadedUrl());
        // Three pushed entries leave the history on its newest page, so each back step below has
        // an earlier page to move to.
        shadow.pushEntryToHistory("http://www.vendor.example");
        shadow.pushEntryToHistory("http://www.vendor.example/news");
        shadow.pushEntryToHistory("http://www.vendor.example/news/1");

        Screens.click(page, R.id.base_back_iv);
        assertEquals("http://www.vendor.example/news", web.getOriginalUrl());
        // While history remains, the key press is expected to be consumed and the page stays open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://www.vendor.example", web.getOriginalUrl());
        assertFalse(page.isFinishing());
        // A second full-screen request is refused; leaving full screen tells the first one.
        List<String> hidden = new ArrayList<>();
        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onShowCustomView(new View(page), () -> hidden.add("first"));
        chrome.onShowCustomView(new View(page), () -> hidden.add("second"));
        // With a custom view showing, back is expected not to be consumed as a history step. The
        // order in the list shows that the refused second request's callback runs first and the
        // first request's runs on leaving full screen.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("[second, first]", hidden.toString());

        // History now sits on its first entry, so this back press finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
