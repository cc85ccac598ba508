package com.smart.pricecompare;

/**
 * Search URL prefixes for each store. The product text is encoded and appended directly after the
 * query parameter to form the search link.
 */
public class StoreLink {

    public static final String amazon_url="http://www.amazon.in/gp/aw/s/ref=nb_sb_noss?k=";
    public static final String infibeam_url="https://www.infibeam.com/search?q=";
    public static final String flipkart_url="https://www.flipkart.com/search?q=";
    public static final String shopclues_url="https://m.shopclues.com/search?q=";
    public static final String ebay_url="https://m.ebay.in/sch/i.html?kw=";
    public static final String paytm_url="https://paytmmall.com/shop/search?q=";


}
