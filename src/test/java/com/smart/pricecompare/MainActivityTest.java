/*
 * Robolectric tests for MainActivity: launch from the launcher, store tiles that add or remove
 * entries in the public Selector map, the compare button that hands that map to FragActivity,
 * snackbar messages, navigation drawer items, back handling and the share dialog. @Before launches
 * the activity the way the launcher does, with the custom tabs service made unbindable; click()
 * and the drawer helpers drain the main looper so posted work has run before asserts. GifServer
 * replaces Glide's network loader so the share dialog's GIF arrives without network, and @After
 * tears Glide down so that replacement does not outlive one test.
 */
package com.smart.pricecompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device without Chrome: the custom tabs service can't be bound.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // Resolving the manifest's launch intent also checks that MainActivity is the launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Idling after the click lets posted work, such as showing a snackbar, finish.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.product_edt)).setText(text);
    }

    /**
     * The snackbar's message view carries the design library's id, so it is found through the
     * activity's view tree.
     */
    private String snackbarText() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text))
                .getText().toString();
    }

    @Test
    public void launcherStartsMainScreen() {
        // isShown needs the view and all its ancestors visible, so each of these ids must be on
        // screen, not merely inflated.
        int[] shown = {R.id.product_edt, R.id.rl_amazon, R.id.rl_flipkart, R.id.rl_infibeam,
                R.id.rl_shopclues, R.id.rl_ebay, R.id.rl_paytm, R.id.comp_btn};
        for (int id : shown) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void tileTogglesStoreWithItsLink() {
        // The space in "red shoes" must reach the link as %20, giving "red%20shoes" after the
        // store's base URL; Paytm mall's tile uses key 6.
        type("red shoes");
        click(R.id.rl_paytm);
        assertEquals("Paytm mall", activity.Selector.get(6).getStore_name());
        assertEquals(StoreLink.paytm_url + "red%20shoes", activity.Selector.get(6).getStore_link());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ho_paytm).getVisibility());

        // A second tap on the same tile removes key 6 and hides its overlay again.
        click(R.id.rl_paytm);
        assertFalse(activity.Selector.containsKey(6));
        assertEquals(View.GONE, activity.findViewById(R.id.ho_paytm).getVisibility());
    }

    @Test
    public void tileWithEmptyFieldSelectsNothing() {
        // With an empty product field a tap adds no entry and shows a snackbar instead.
        click(R.id.rl_amazon);
        assertTrue(activity.Selector.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ho_amazon).getVisibility());
        assertEquals("enter a product name", snackbarText());
    }

    @Test
    public void compareStartsTabsAndClearsScreen() {
        type("tv");
        click(R.id.rl_amazon);
        click(R.id.rl_infibeam);
        // Holding this reference lets the Intent extra be checked by identity after compare.
        HashMap<Integer, Store_Model> chosen = activity.Selector;
        assertEquals(2, chosen.size());
        assertEquals(StoreLink.infibeam_url + "tv", chosen.get(3).getStore_link());

        click(R.id.comp_btn);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragActivity.class.getName(), started.getComponent().getClassName());
        assertSame(chosen, started.getSerializableExtra("map"));
        // After starting FragActivity the screen is reset: no stores, no overlays and an empty
        // product field.
        assertTrue(activity.Selector.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ho_amazon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ho_infibeam).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.product_edt)).getText().toString());
    }

    @Test
    public void compareWithNoStoreStartsNothing() {
        // With no store chosen, compare starts nothing.
        click(R.id.comp_btn);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("select stores", snackbarText());
    }

    private DrawerLayout openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    /** Robolectric draws no frames, so the drawer's slide is run to its end by hand. */
    private void settle(DrawerLayout drawer) {
        // Advancing the clock one second lets scheduled slide steps run, computeScroll moves the
        // drawer to its end position, and the final idle runs callbacks fired on arrival.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent pickDrawerItem(int id) {
        DrawerLayout drawer = openDrawer();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the menu item as if tapped; the drawer must then close and the started Intent is
        // returned.
        nav.getMenu().performIdentifierAction(id, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerStoreItemOpensCustomTab() {
        Intent tab = pickDrawerItem(R.id.store_fl);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.flipkart.com/", tab.getDataString());
        // The custom tab's toolbar color extra must equal colorAccent.
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void drawerAppItemsOpenLinksAndShare() {
        String page = "play.google.com/store/apps/details?id=com.smart.pricecompare";
        // The rate item opens the page over https, while the shared text carries it with http.
        assertEquals("https://" + page, pickDrawerItem(R.id.nav_star).getDataString());

        Intent chooser = pickDrawerItem(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://" + page));
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        DrawerLayout drawer = openDrawer();
        // With the drawer open, back must close it and leave the activity running.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /** Opens the share dialog from the toolbar's menu, with Glide's network loader replaced. */
    private Dialog openShareDialog() throws InterruptedException {
        // Every GlideUrl to InputStream loader is replaced, so any image request in the dialog is
        // served by GifServer.
        Glide.get(activity).getRegistry().replace(GlideUrl.class, InputStream.class,
                new GifServer());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.add_user, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView gif = dialog.findViewById(R.id.share_gif);
        // Glide decodes off the main thread and posts the result, so this polls up to 100 times at
        // 20 ms, about two seconds, idling the main looper until the drawable is set.
        for (int i = 0; i < 100 && gif.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        return dialog;
    }

    @Test
    public void shareButtonOpensChooser() throws InterruptedException {
        // Registers one activity for text/plain ACTION_SEND so the share Intent resolves and a
        // chooser is started; without it the toast below is expected.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.applicationInfo = new ApplicationInfo();
        sharer.activityInfo.applicationInfo.packageName = "org.example.share";
        sharer.activityInfo.packageName = "org.example.share";
        sharer.activityInfo.name = "org.example.share.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        Dialog dialog = openShareDialog();
        dialog.findViewById(R.id.share_btn).performClick();

        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Smart Price Compare", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold no "<p>" markup and must contain the store page link.
        assertFalse(text.contains("<p>"));
        assertTrue(text.contains("http://play.google.com/store/apps/details?id=com.smart.pricecompare"));
    }

    @Test
    public void shareButtonWithoutSharingAppShowsToast() throws InterruptedException {
        // No handler is registered here, so nothing starts and a toast reports it.
        openShareDialog().findViewById(R.id.share_btn).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("No app found on your phone for share", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stopGlide() {
        // Resets the Glide singleton so the replaced registry does not carry into the next test.
        Glide.tearDown();
    }

    /** Stands in for the GIF's host, which can't be had here: serves a 1x1 GIF at once. */
    static class GifServer implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Held as a constant so each fetch wraps the same bytes in a fresh stream.
         */
        static final byte[] GIF = Base64.getDecoder().decode(
                "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height,
                                                           Options options) {
                    return new LoadData<>(url, new DataFetcher<InputStream>() {
                        @Override
                        public void loadData(Priority priority,
                                             DataCallback<? super InputStream> callback) {
                            // Delivering data on the calling thread means no request waits on I/O.
                            callback.onDataReady(new ByteArrayInputStream(GIF));
                        }

                        @Override
                        public void cleanup() {
                        }

                        @Override
                        public void cancel() {
                        }

                        @Override
                        public Class<InputStream> getDataClass() {
                            return InputStream.class;
                        }

                        @Override
                        public DataSource getDataSource() {
                            // Reports the bytes as remote, as the replaced network loader would.
                            return DataSource.REMOTE;
                        }
                    });
                }

                @Override
                public boolean handles(GlideUrl url) {
                    // Accepting every URL sends all image requests here.
                    return true;
                }
            };
        }

        /**
         * Nothing is held, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
