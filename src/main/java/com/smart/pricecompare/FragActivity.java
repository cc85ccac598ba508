/*
 * Shows one tab per recognised store from a map passed in the launching intent, each tab a
 * web-view fragment that loads that store's link. onCreate reads the map, and setupViewPager turns
 * it into fragments in ascending key order when a network is up, or shows an error layout
 * otherwise. chengepage then loads a tab's link whenever its page comes to rest. These steps share
 * the fragment fields, the sorted treeMap and the title list, so setupViewPager must run before
 * any page callback.
 */
package com.smart.pricecompare;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FragActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Sorted copy of the intent map. The page listener looks links up here by fixed key, so it
     * must be filled before any page settles.
     */
    Map<Integer, Store_Model> treeMap;
    private LinearLayout error_layout;
    ViewPagerAdapter adapter;


    /**
     * Tab titles are kept on the activity but filled only through ViewPagerAdapter.addFragment, so
     * position n here matches fragment n in the adapter.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * Each field is set only when the map holds the matching store name, and the page listener
     * calls LoadView on these same instances.
     */
    FragmentOne fragAmazon;
    FragmentTwo fragFlip;
    FragmentThree fragInfi;
    FragmentFour fragShop;
    FragmentFive fragEbay;
    FragmentSix fragPaytm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Old fragments are not restored: the tabs are built anew from the intent below.
        super.onCreate(null);
        setContentView(R.layout.activity_frag);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);
        error_layout = findViewById(R.id.error_layout);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The intent must carry a serializable HashMap under "map" keyed by Integer. The keys
        // decide both the tab order and, in chengepage, which entry each store reads.
        HashMap<Integer, Store_Model> hashMap = (HashMap<Integer, Store_Model>)
                getIntent().getSerializableExtra("map");
        setupViewPager(viewPager, hashMap);
        chengepage();
    }

    private void setupViewPager(ViewPager viewPager, HashMap<Integer, Store_Model> StoreMap) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // With no active connection the map is not read, the adapter stays unattached and only the
        // error layout shows.
        if (netConnection()) {
            if (StoreMap.isEmpty()) {

            } else {
                // TreeMap sorts by key, so tabs follow ascending key order: keys {5, 2} put the
                // key-2 store's tab first, then key 5.
                treeMap = new TreeMap<Integer, Store_Model>(StoreMap);

                for (Map.Entry<Integer, Store_Model> entry : treeMap.entrySet()) {
                    Store_Model s = entry.getValue();
                    // Names are trimmed and lower-cased only for matching, while the tab title
                    // keeps the raw name and chengepage normalises it again. A name outside the
                    // six cases gets no tab.
                    switch (s.getStore_name().trim().toLowerCase()) {
                        case "amazon":
                            fragAmazon = new FragmentOne();
                            adapter.addFragment(fragAmazon, s.getStore_name());
                            break;
                        case "flipkart":
                            fragFlip = new FragmentTwo();
                            adapter.addFragment(fragFlip, s.getStore_name());
                            break;
                        case "infibeam":
                            fragInfi = new FragmentThree();
                            adapter.addFragment(fragInfi, s.getStore_name());
                            break;
                        case "shopclues":
                            fragShop = new FragmentFour();
                            adapter.addFragment(fragShop, s.getStore_name());
                            break;
                        case "ebay":
                            fragEbay = new FragmentFive();
                            adapter.addFragment(fragEbay, s.getStore_name());
                            break;
                        case "paytm mall":
                            fragPaytm = new FragmentSix();
                            adapter.addFragment(fragPaytm, s.getStore_name());
                            break;
                    }
                }
                // The adapter is attached only after every fragment is added, so the pager reads
                // the full count at once.
                viewPager.setAdapter(adapter);
            }

        } else {
            viewPager.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when an active network exists and is connected or still connecting. No active network
     * gives false.
     */
    private boolean netConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Starts MainActivity without finishing this activity, so Back returns here.
     */
    public void onRef(View v) {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);

    }

    /**
     * Pages are the added fragments in insertion order. getItem hands back the exact instances the
     * activity holds, which lets the page listener call LoadView on the fragment being shown.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Registers the listener that loads a tab's store link. It is added even when the pager has no
     * adapter.
     */
    private void chengepage() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // A tab loads once its page comes to rest, not on every scroll callback.
                if (positionOffsetPixels != 0) return;
                // The title is normalised as in setupViewPager, then each case reads a fixed
                // treeMap key, 1 to 6 in case order, whatever the tab's position. With only keys 2
                // and 5 present, the tabs at positions 0 and 1 still read keys 2 and 5. LoadView
                // runs each time the page rests.
                switch (adapter.getPageTitle(position).toString().trim().toLowerCase()) {
                    case "amazon":
                        fragAmazon.LoadView(treeMap.get(1).getStore_link());
                        break;
                    case "flipkart":
                        fragFlip.LoadView(treeMap.get(2).getStore_link());

                        break;
                    case "infibeam":
                        fragInfi.LoadView(treeMap.get(3).getStore_link());

                        break;
                    case "shopclues":
                        fragShop.LoadView(treeMap.get(4).getStore_link());

                        break;
                    case "ebay":
                        fragEbay.LoadView(treeMap.get(5).getStore_link());
                        break;
                    case "paytm mall":
                        fragPaytm.LoadView(treeMap.get(6).getStore_link());
                        break;
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflating the refresh menu and returning true shows its items in the toolbar that
        // onCreate set as the action bar.
        inflater.inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh item opens MainActivity, and the call still returns the superclass result.
        if (id == R.id.id_ref) {
            Intent in = new Intent(this, MainActivity.class);
            startActivity(in);
        }


        return super.onOptionsItemSelected(item);
    }
}
