/*
 * Holds one product as Gson fills it from JSON, including a nested stocklist, and lets it pass
 * between Android components as a Parcelable. The parcel constructor reads ten fields in the same
 * order writeToParcel writes them, so both must change together. Every boxed number goes through
 * writeValue and readValue, so nulls survive the round trip. The isCheck selection flag and
 * stocklist are not written, so a product rebuilt from a parcel has isCheck false and an empty
 * stocklist.
 */
package com.brivavel.dian.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Product
 */
public class Product implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("proname")
    private String proname;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("propic")
    private String propic;
    @Expose
    @SerializedName("delsta")
    private Integer delsta;
    @Expose
    @SerializedName("remarks")
    private String remarks;
    @Expose
    @SerializedName("procount")
    private Integer procount;
    @Expose
    @SerializedName("stock")
    private Double stock;
    @Expose
    @SerializedName("total")
    private Double total;
    /**
     * Starts as an empty list; Gson replaces it when the JSON supplies stocklist.
     */
    @Expose
    @SerializedName("stocklist")
    private ArrayList<Stocklist> stocklist = new ArrayList<>();
    /**
     * Select 1 product
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Order here must match writeToParcel: id, procount, remarks, proname, model, price, stock,
     * propic, delsta, total.
     */
    protected Product(Parcel in) {
        id = (Integer) in.readValue(null);
        procount = (Integer) in.readValue(null);
        remarks = in.readString();
        proname = in.readString();
        model = in.readString();
        price = (Double) in.readValue(null);
        stock = (Double) in.readValue(null);
        propic = in.readString();
        delsta = (Integer) in.readValue(null);
        total = (Double) in.readValue(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Lower-case accessors for remarks; the adapter's detail dialog calls getremarks.
     */
    public String getremarks() {
        return remarks;
    }

    public void setremarks(String remarks) {
        this.remarks = remarks;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPropic() {
        return propic;
    }

    public void setPropic(String propic) {
        this.propic = propic;
    }

    public Integer getProcount() {
        return procount;
    }

    public void setProcount(Integer procount) {
        this.procount = procount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getDelsta() {
        return delsta;
    }

    public void setDelsta(Integer delsta) {
        this.delsta = delsta;
    }

    /**
     * Stock is a Double, so a value of 5 is shown by String.valueOf as "5.0".
     */
    public Double getStock() {
        return stock;
    }

    public void setStock(Double stock) {
        this.stock = stock;
    }

    /**
     * Android finds this static field by name to rebuild Product objects from a parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type, so readValue in the constructor restores
        // Integer and Double as written, including null.
        dest.writeValue(id);
        dest.writeValue(procount);
        dest.writeString(remarks);
        dest.writeString(proname);
        dest.writeString(model);
        dest.writeValue(price);
        dest.writeValue(stock);
        dest.writeString(propic);
        dest.writeValue(delsta);
        dest.writeValue(total);
    }

    /**
     * Returns the live list, not a copy, so changes through it affect this product.
     */
    public ArrayList<Stocklist> getStocklist() {
        return stocklist;
    }

    public void setStocklist(ArrayList<Stocklist> stocklist) {
        this.stocklist = stocklist;
    }
}
