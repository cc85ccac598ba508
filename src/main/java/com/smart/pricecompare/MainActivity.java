/*
 * Lets the user type a product, mark any of six store tiles, and send the marked stores to
 * FragActivity for comparison. Each tile tap reads the text field and builds a search link from a
 * StoreLink prefix plus the URI-encoded text. It wraps that link in a Store_Model and hands it to
 * selectstore, which adds or removes the entry in the Selector map and shows or hides that store's
 * tick image. The compare button puts the map into an intent extra, starts FragActivity, then
 * calls clearallselection to reset ticks, map and text. Separately, onCreate binds to Chrome's
 * custom tabs service so drawer store entries open home pages in a styled tab, and onDestroy
 * unbinds it.
 */
package com.smart.pricecompare;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private EditText product_edt;
    /**
     * Tappable store tiles; each one's click listener builds that store's link and toggles it in
     * Selector.
     */
    private RelativeLayout rl_amazon, rl_flipkart, rl_infibeam, rl_shopclues, rl_ebay, rl_paytm;
    /**
     * Tick images, one per tile; selectstore and clearallselection keep each one visible only
     * while its store's key is in Selector.
     */
    private ImageView ho_amazon, ho_flipkart, ho_infibeam, ho_shopclues, ho_ebay, ho_paytm;
    private Button comp_btn;
    /**
     * Overwritten on every tile tap, so it only ever holds the text read at the most recent tap.
     */
    String product_entered;

    /**
     * Maps a fixed key per store (1 Amazon, 2 Flipkart, 3 Infibeam, 4 Shopclues, 5 Ebay, 6 Paytm
     * mall) to its Store_Model; each key appears at most once.
     */
    HashMap<Integer, Store_Model> Selector;
    /**
     * Set when the custom tabs service connects and set back to null when it disconnects.
     */
    CustomTabsClient mCustomTabsClient;
    CustomTabsSession mCustomTabsSession;

    CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Built once in onCreate without a session, so the drawer's launches do not depend on the
     * service connection having completed.
     */
    CustomTabsIntent mCustomTabsIntent;
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Holds a resource id, not a colour value; it is resolved to an actual colour before being
     * given to the custom tab builder.
     */
    int color = R.color.colorAccent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        product_edt = findViewById(R.id.product_edt);
        rl_amazon = findViewById(R.id.rl_amazon);
        rl_flipkart = findViewById(R.id.rl_flipkart);
        rl_infibeam = findViewById(R.id.rl_infibeam);
        rl_shopclues = findViewById(R.id.rl_shopclues);
        rl_ebay = findViewById(R.id.rl_ebay);
        rl_paytm = findViewById(R.id.rl_paytm);

        ho_amazon = findViewById(R.id.ho_amazon);
        ho_flipkart = findViewById(R.id.ho_flipkart);
        ho_infibeam = findViewById(R.id.ho_infibeam);
        ho_shopclues = findViewById(R.id.ho_shopclues);
        ho_ebay = findViewById(R.id.ho_ebay);
        ho_paytm = findViewById(R.id.ho_paytm);

        comp_btn = findViewById(R.id.comp_btn);



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; syncState makes the icon
        // match whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Routes drawer item taps to onNavigationItemSelected in this class.
        navigationView.setNavigationItemSelectedListener(this);

        //Chrome custom tabs
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Runs asynchronously after the bind call below succeeds; warmup prepares the
                // browser early, and the session is created with no callback.
                mCustomTabsClient = client;
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession= mCustomTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client reference is cleared here; the session field keeps its last
                // value.
                mCustomTabsClient = null;
            }
        };
        // Binding is asynchronous, so the connection callbacks above run some time after onCreate
        // continues past this line.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Converts the colour resource id into its colour value for the tab's toolbar.
        builder.setToolbarColor(getResources().getColor(color));
        // setShowTitle makes the tab display the page title above the URL.
        mCustomTabsIntent = builder.setShowTitle(true).build();

        //hashmap
        Selector = new HashMap<>();
        if (!Selector.isEmpty()) {
            Selector.clear();
        }

        rl_amazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, encoded and appended to the store's search prefix.
                // Only a zero-length entry is rejected, so text of only spaces is accepted.
                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    // Example: typing usb cable gives usb%20cable, because Uri.encode turns the
                    // space into %20, so the link ends in ?k=usb%20cable.
                    String am_link = StoreLink.amazon_url+Uri.encode(product_entered);
                    Store_Model s1 = new Store_Model("Amazon", am_link);
                    // Only the key decides the toggle, so a second tap removes Amazon even if the
                    // text has changed since the first tap.
                    selectstore(1, s1, ho_amazon);
                } else {
                    // An empty field shows this message and leaves the current selection
                    // unchanged, so a selected store cannot be deselected while the field is
                    // empty.
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });

        rl_flipkart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    String fl_link = StoreLink.flipkart_url+Uri.encode(product_entered);
                    Store_Model s2 = new Store_Model("Flipkart", fl_link);
                    // Same flow as the Amazon tile, using key 2 and the Flipkart prefix.
                    selectstore(2, s2, ho_flipkart);
                } else {
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });

        rl_infibeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    String sn_link = StoreLink.infibeam_url+Uri.encode(product_entered);
                    Store_Model s3 = new Store_Model("Infibeam", sn_link);
                    // Same flow, using key 3 and the Infibeam prefix.
                    selectstore(3, s3, ho_infibeam);
                } else {
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });
        rl_shopclues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    String sh_link = StoreLink.shopclues_url+Uri.encode(product_entered);
                    Store_Model s4 = new Store_Model("Shopclues", sh_link);
                    // Same flow, using key 4 and the Shopclues prefix.
                    selectstore(4, s4, ho_shopclues);
                } else {
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        rl_ebay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    String eb_link = StoreLink.ebay_url+Uri.encode(product_entered);
                    Store_Model s5 = new Store_Model("Ebay", eb_link);
                    // Same flow, using key 5 and the Ebay prefix.
                    selectstore(5, s5, ho_ebay);
                } else {
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        rl_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                product_entered=product_edt.getText().toString();
                if (!product_entered.isEmpty()) {
                    String pa_link = StoreLink.paytm_url+Uri.encode(product_entered);
                    Store_Model s6 = new Store_Model("Paytm mall", pa_link);
                    // Same flow, using key 6 and the Paytm mall prefix.
                    selectstore(6, s6, ho_paytm);
                } else {
                    Snackbar.make(v, "enter a product name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        comp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one store must be selected before FragActivity is started; otherwise
                // only a message is shown.
                if (!Selector.isEmpty()) {
                    Intent in = new Intent(getApplicationContext(), FragActivity.class);
                    in.putExtra("map", Selector);
                    startActivity(in);
                    // Resets the ticks, the map and the text field right after launching, so
                    // returning to this screen starts with nothing selected.
                    clearallselection();
                } else {
                    Snackbar.make(v, "select stores", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindCustomTabsService call in onCreate, releasing the connection when the
        // activity is destroyed.
        unbindService(mCustomTabsServiceConnection);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; the activity only finishes through super when
        // the drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.add_user)
        {
            final String appPackageName = getPackageName();
            // A new dialog is built on every tap of this menu item and is not kept in a field.
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_dialog);
            TextView share_btn = dialog.findViewById(R.id.share_btn);
            ImageView share_gif = dialog.findViewById(R.id.share_gif);
            // Glide loads the remote GIF into the dialog's image view and plays it as an
            // animation.
            Glide.with(this).asGif().load("https://media.example/uploads/share.gif")
                    .into(share_gif);
            dialog.show();
            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed before the share chooser opens, so it is not
                        // left behind the chooser.
                        dialog.cancel();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // Html.fromHtml turns the paragraph tag into a line break; toString then
                        // drops the markup, leaving plain text with the store link for this
                        // package.
                        String shareBody=Html.fromHtml(" This is the best app for Online price compare Where" +
                                " you can find all  top Online Stores to compare in One App. If you like this please SHARE with" +
                                " others so we can reach more people. <p>http://play.google.com/store/apps/details?id="+appPackageName+"</p>").toString();
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Smart Price Compare");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // The chooser is started only if some installed app handles text/plain
                        // sends; otherwise a toast is shown.
                        if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        } else {
                            Toast.makeText(MainActivity.this,"No app found on your phone for share",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){

                    }
                }
            });

        }

        // Every item, including add_user, falls through to the superclass, which returns false for
        // items it does not handle.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.store_am) {
            try {

                // Any exception from launching the tab is caught and ignored, so execution still
                // reaches the drawer close at the end.
                mCustomTabsIntent.launchUrl(this, Uri.parse("http://www.amazon.in/"));

            } catch (Exception e) {

            }

        } else if (id == R.id.store_fl) {
            try {

                // Same as the Amazon entry, opening the Flipkart home page.
                mCustomTabsIntent.launchUrl(this, Uri.parse("https://www.flipkart.com/"));

            } catch (Exception e) {

            }

        } else if (id == R.id.store_in) {
            try {
                // Same, opening the Infibeam home page.
                mCustomTabsIntent.launchUrl(this, Uri.parse("https://www.infibeam.com/"));

            } catch (Exception e) {

            }

        } else if (id == R.id.store_sh) {
            try {

                // Same, opening the Shopclues home page.
                mCustomTabsIntent.launchUrl(this, Uri.parse("http://www.shopclues.com/"));

            } catch (Exception e) {

            }


        } else if (id == R.id.store_eb) {
            try {

                // Same, opening the Ebay home page.
                mCustomTabsIntent.launchUrl(this, Uri.parse("http://www.ebay.com/"));

            } catch (Exception e) {

            }

        } else if (id == R.id.store_pa) {
            try {

                // Same, opening the Paytm home page.
                mCustomTabsIntent.launchUrl(this, Uri.parse("https://www.paytm.com/"));

            } catch (Exception e) {

            }

        } else if (id == R.id.nav_ourapps) {

            // Plain ACTION_VIEW intent, so Android picks the handler, usually a browser, instead
            // of a custom tab.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://links.example/199store")));

        } else if (id == R.id.nav_star) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // Opens this app's store page, built from the running package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));


        } else if (id == R.id.nav_share) {
            try {

                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ComparePrice");
                try {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\nHey check out our app at:\n\nhttp://play.google.com/store/apps/details?id="
                            + appPackageName);
                } catch (ActivityNotFoundException e) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\nHey check out our app at:\n\n http://play.google.com/store/apps/details?id="
                            + appPackageName);
                }
                // The chooser lists every app able to send plain text, and the chosen app receives
                // the subject and body set above.
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            } catch (Exception e) {

            }

        } else if (id == R.id.nav_Earn) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://links.example/earn-199")));

        } else if (id == R.id.nav_jobs) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://links.example/jobs-199")));

        }
        // The drawer is closed after any item, and returning true marks the tapped item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    //select store: toggles the store in the selection and its tick mark
    private void selectstore(Integer key, Store_Model value, ImageView image_view) {

        // Toggles the entry: an absent key is added and its tick shown, a present key is removed
        // and its tick hidden. The empty-map branch matches the absent-key case. Example: tapping
        // Infibeam puts key 3, and tapping it again removes key 3.
        if (!Selector.isEmpty()) {
            if (Selector.containsKey(key)) {
                Selector.remove(key);
                image_view.setVisibility(View.GONE);
            } else {
                Selector.put(key, value);
                image_view.setVisibility(View.VISIBLE);
            }
        } else {
            Selector.put(key, value);
            image_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all six ticks, empties Selector, and clears the text field; setText(null) leaves the
     * field showing empty text.
     */
    public void clearallselection() {
        ho_amazon.setVisibility(View.GONE);
        ho_flipkart.setVisibility(View.GONE);
        ho_infibeam.setVisibility(View.GONE);
        ho_shopclues.setVisibility(View.GONE);
        ho_ebay.setVisibility(View.GONE);
        ho_paytm.setVisibility(View.GONE);
        Selector.clear();
        product_edt.setText(null);

    }
}
