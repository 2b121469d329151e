/*
 * Holds one order as Gson fills it from the JSON keys named in @SerializedName, and lets it pass
 * between Android components as a Parcelable. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them: orderid, the four status integers, moneys, then the five
 * strings. Any change to one method's order or field set must be mirrored in the other, or values
 * land in the wrong fields.
 */
package com.brivavel.dian.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Order list
 */
public class Order implements Parcelable {

    @Expose
    @SerializedName("orderid")
    private Integer orderid;
    @Expose
    @SerializedName("ctmobileno")
    private String ctmobileno;
    @Expose
    @SerializedName("ctname")
    private String ctname;
    @Expose
    @SerializedName("moneys")
    private Double moneys;
    @Expose
    @SerializedName("dt")
    private String dt;
    @Expose
    @SerializedName("sta")
    private Integer sta;
    @Expose
    @SerializedName("checksta")
    private Integer checksta;
    @Expose
    @SerializedName("delsta")
    private Integer delsta;
    @Expose
    @SerializedName("mobileno")
    private String mobileno;
    @Expose
    @SerializedName("cname")
    private String cname;
    @Expose
    @SerializedName("dsta")
    private Integer dsta;

    /**
     * Reads mirror writeToParcel step for step; readValue with a null class loader is enough for
     * boxed Integer values.
     */
    protected Order(Parcel in) {
        orderid = in.readInt();
        // readValue keeps null status values, unlike readInt used for orderid.
        sta = (Integer) in.readValue(null);
        delsta = (Integer) in.readValue(null);
        checksta = (Integer) in.readValue(null);
        dsta = (Integer) in.readValue(null);
        moneys = in.readDouble();
        ctmobileno = in.readString();
        ctname = in.readString();
        cname = in.readString();
        mobileno = in.readString();
        dt = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild Order objects from a parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public Integer getOrderid() {
        return orderid;
    }

    public void setOrderid(Integer orderid) {
        this.orderid = orderid;
    }

    public String getCtmobileno() {
        return ctmobileno;
    }

    public void setCtmobileno(String ctmobileno) {
        this.ctmobileno = ctmobileno;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public Double getMoneys() {
        return moneys;
    }

    public void setMoneys(Double moneys) {
        this.moneys = moneys;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public Integer getSta() {
        return sta;
    }

    public void setSta(Integer sta) {
        this.sta = sta;
    }

    public Integer getChecksta() {
        return checksta;
    }

    public void setChecksta(Integer checksta) {
        this.checksta = checksta;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getDelsta() {
        return delsta;
    }

    public void setDelsta(Integer delsta) {
        this.delsta = delsta;
    }

    public Integer getDsta() {
        return dsta;
    }

    public void setDsta(Integer dsta) {
        this.dsta = dsta;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // orderid and moneys must be non-null before parceling, since writeInt and writeDouble
        // unbox them; the status fields use writeValue, which tags the type and allows null.
        dest.writeInt(orderid);
        dest.writeValue(sta);
        dest.writeValue(delsta);
        dest.writeValue(checksta);
        dest.writeValue(dsta);
        dest.writeDouble(moneys);
        // writeString accepts null, so the five string fields may be null.
        dest.writeString(ctmobileno);
        dest.writeString(ctname);
        dest.writeString(cname);
        dest.writeString(mobileno);
        dest.writeString(dt);
    }
}
