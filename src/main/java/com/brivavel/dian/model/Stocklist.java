package com.brivavel.dian.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stock entry of a product: the date and the stock set then.
 */
public class Stocklist {

    @Expose
    @SerializedName("dt")
    private String dt;
    @Expose
    @SerializedName("stock")
    private Double stock;

    public String getDt() {
        return dt;
    }

    public Double getStock() {
        return stock;
    }
}
