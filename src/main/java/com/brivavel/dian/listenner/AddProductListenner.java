/*
 * Callback through which a caller is handed a Product to show.
 */
package com.brivavel.dian.listenner;

import com.brivavel.dian.model.Product;

public interface AddProductListenner {
    void onShowProduct(Product mProduct);
}
