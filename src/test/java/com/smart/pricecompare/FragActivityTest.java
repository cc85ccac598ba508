/*
 * Robolectric tests that start FragActivity with an Intent whose "map" extra holds Store_Model
 * entries keyed by small integers, then check its tabs, each tab's WebView setup and loads,
 * rebuilding after rotation or page switches, the progress bar, the offline error view and the
 * refresh item. intent() builds the extra, start() runs the activity through setup, and show()
 * switches the pager and drains the main looper so a tab's work has run before its asserts.
 * WebView loads are read from Robolectric shadows, so no network is touched.
 */
package com.smart.pricecompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FragActivityTest {

    private static Intent intent(int... keys) {
        String[] names = {null, "Amazon", "Flipkart", "Infibeam", "Shopclues", "Ebay", "Paytm mall"};
        HashMap<Integer, Store_Model> map = new HashMap<>();
        for (int key : keys) {
            map.put(key, new Store_Model(names[key], "https://store" + key + ".test/search?q=tv"));
        }
        return new Intent(RuntimeEnvironment.getApplication(), FragActivity.class)
                .putExtra("map", map);
    }

    /**
     * setup() carries the activity through create, start and resume, so its tabs exist when this
     * returns.
     */
    private FragActivity start(int... keys) {
        return Robolectric.buildActivity(FragActivity.class, intent(keys)).setup().get();
    }

    /**
     * Switches without smooth scrolling; idling the main looper runs the posted page change and
     * fragment work before asserts read the tab.
     */
    private static void show(FragActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the URL of the last loadUrl call on the shadow, so no page has to load.
     */
    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void tabsFollowKeyOrderAndShownTabLoads() {
        // Keys are passed 3 then 1, yet tabs must come in ascending key order.
        FragActivity activity = start(3, 1);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Amazon", tabs.getTabAt(0).getText());
        assertEquals("Infibeam", tabs.getTabAt(1).getText());
        assertEquals("https://store1.test/search?q=tv", loaded(activity.fragAmazon.store_wv));
        assertTrue(activity.fragAmazon.store_wv.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT,
                activity.fragAmazon.store_wv.getSettings().getCacheMode());

        show(activity, 1);
        assertEquals("https://store3.test/search?q=tv", loaded(activity.fragInfi.store_wv));

        // Returning to a page already loaded must switch its cache mode from LOAD_DEFAULT to
        // LOAD_CACHE_ELSE_NETWORK.
        show(activity, 0);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK,
                activity.fragAmazon.store_wv.getSettings().getCacheMode());
    }

    @Test
    public void tabViewMadeAnewIsSetUpOnReturn() {
        // With three pages, moving to page 2 puts page 0 beyond ViewPager's default offscreen
        // limit of one, so its view is destroyed and a new WebView is made on return.
        FragActivity activity = start(1, 3, 6);
        WebView first = activity.fragAmazon.store_wv;
        show(activity, 2);
        assertEquals("https://store6.test/search?q=tv", loaded(activity.fragPaytm.store_wv));
        show(activity, 0);

        WebView made = activity.fragAmazon.store_wv;
        // The new WebView must get the link, JavaScript and both clients again, not just the first
        // one.
        assertNotSame(first, made);
        assertEquals("https://store1.test/search?q=tv", loaded(made));
        assertTrue(made.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(made).getWebViewClient() != null);
        assertTrue(shadowOf(made).getWebChromeClient() != null);
    }

    @Test
    public void tabsLoadAgainAfterRotation() {
        // recreate() destroys and rebuilds the activity as on rotation; get() returns the new
        // instance, whose restored tab must load again.
        FragActivity activity = Robolectric.buildActivity(FragActivity.class, intent(2)).setup()
                .recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://store2.test/search?q=tv", loaded(activity.fragFlip.store_wv));
        assertTrue(activity.fragFlip.store_wv.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void progressBarFollowsPageAndLinksStayInTab() {
        FragActivity activity = start(1, 2);
        FragmentOne tab = activity.fragAmazon;
        // Robolectric loads no pages, so the client FragActivity installed is called by hand to
        // stand for page events.
        WebViewClient client = shadowOf(tab.store_wv).getWebViewClient();
        client.onPageStarted(tab.store_wv, "https://store1.test/item", null);
        assertEquals(View.VISIBLE, tab.prgress_load.getVisibility());
        client.onPageFinished(tab.store_wv, "https://store1.test/item");
        assertEquals(View.GONE, tab.prgress_load.getVisibility());

        // Returning true keeps the link inside this tab's WebView instead of handing it to another
        // app.
        assertTrue(client.shouldOverrideUrlLoading(tab.store_wv, "https://store1.test/next"));
        assertEquals("https://store1.test/next", loaded(tab.store_wv));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Dragging the pager partway without ending the drag must not reload the store link over
        // the followed page.
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.fakeDragBy(-40);
        assertEquals("https://store1.test/next", loaded(tab.store_wv));
    }

    @Test
    public void offlineShowsErrorAndRetryOpensMainScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragActivity activity = start(1);
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        ViewGroup error = activity.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The error layout's second child is the retry control.
        error.getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshItemOpensMainScreen() {
        FragActivity activity = start(2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the toolbar item as if tapped.
        toolbar.getMenu().performIdentifierAction(R.id.id_ref, 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
