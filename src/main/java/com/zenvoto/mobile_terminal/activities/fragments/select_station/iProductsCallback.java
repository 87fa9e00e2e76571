/*
 * Receives products as one string or a failure message, and reports isActive.
 */
package com.zenvoto.mobile_terminal.activities.fragments.select_station;

public interface iProductsCallback {

    boolean isActive();
    void setProductsList(String productsString);
    void failToGetProducts(String error);
}
