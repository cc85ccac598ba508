package com.smart.pricecompare;

import java.io.Serializable;

/**
 * One store's name and search link. Serializable, so that a map of them travels as an Intent
 * extra from MainActivity to FragActivity.
 */
public class Store_Model implements Serializable {

    private String store_name;
    private String store_link;

    public Store_Model(String store_name, String store_link) {
        this.store_name = store_name;
        this.store_link = store_link;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_link() {
        return store_link;
    }
}
