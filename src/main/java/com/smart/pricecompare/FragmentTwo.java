/*
 * Shows one store page in a WebView with a progress bar, both taken from the fragment_one layout.
 * Creating the view loads nothing. The hosting activity calls LoadView when the tab settles: the
 * first call after each new view sets up the WebView, and further calls reload with cache-first
 * mode.
 */
package com.smart.pricecompare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class FragmentTwo extends Fragment {

    WebView store_wv;
    ProgressBar prgress_load;

    /**
     * Boxed flag that stays false until LoadView sets up the current WebView.
     */
    Boolean load = false;
    public FragmentTwo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated unattached (false) because the pager adds it to the container
        // itself.
        View fragview = inflater.inflate(R.layout.fragment_one, container, false);

        store_wv = fragview.findViewById(R.id.store_wv);
        prgress_load = fragview.findViewById(R.id.prgress_load);
        load = false; // this view's WebView is new, so it is not set up yet
        return fragview;

    }


    public void LoadView(String URL) {
        // onCreateView must have run first, since store_wv is used directly. The flag is set
        // before setup so only this call installs the clients.
        if(!load) {
            load = true;
            store_wv.getSettings().setJavaScriptEnabled(true);

            store_wv.setWebChromeClient(new WebChromeClient());
            store_wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            store_wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // Shown for each page start, including links followed inside the view.
                    prgress_load.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    prgress_load.setVisibility(View.GONE);


                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Loading the link here and returning true keeps navigation in this WebView
                    // rather than handing it to another app.
                    view.loadUrl(url);

                    return true;
                }
            });
            store_wv.loadUrl(URL);
        }else {
            // Repeat calls, such as the tab settling again, prefer cached copies and go to the
            // network only when none exists.
            store_wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            store_wv.loadUrl(URL);
        }
    }



}
