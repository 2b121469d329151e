package com.brivavel.dian.common;

/**
 * Info
 */
public class Define {

    public static String FROM_DATE = "";

    public static String TO_DATE = "";

    public static final String VERSION = "1.0.0";

    public static final String BASE_URL = "https://www.shop-backend.example/";

    public static final String BASE_URL_TEST = "http://203.0.113.10/kd/";

    public static final String BASE_URL_REAL = "https://www.shop-backend.example/";

    /**
     *  Verify shop model
     */
    public static final String API_VERIFY_MODEL = BASE_URL_REAL + "verimodel.asp";

    /**
     * Login
     */
    public static final String API_LOGIN = BASE_URL_REAL + "login.asp";

    /**
     * Term
     */
    public static final String API_TERM = BASE_URL_REAL + "getterm.asp";

    /**
     * Logout
     */
    public static final String API_LOGOUT = BASE_URL_REAL + "logout.asp";

    /**
     * Get about data
     */
    public static final String API_ABOUT = BASE_URL_REAL + "getabout.asp";

    /**
     * Set delivery status
     */
    public static final String API_DELIVER = BASE_URL_REAL + "deliveryset.asp";

    /**
     * Set status pay
     */
    public static final String API_SET_STATUS_PAY = BASE_URL_REAL + "payset.asp";

    /**
     * Get password
     */
    public static final String API_GET_PASS = BASE_URL_REAL + "forgotpass.asp";

    /**
     * Set status product
     */
    public static final String API_SET_STATUS_CHECK = BASE_URL_REAL + "checkset.asp";

    /**
     * Get user list
     */
    public static final String API_GET_USER_LIST = BASE_URL_REAL + "getuser.asp";

    /**
     * Get order
     */
    public static final String API_GET_LIST_ORDER = BASE_URL_REAL + "getorders.asp";

    /**
     * Add product
     */
    public static final String API_ADD_PRODUCT = BASE_URL_REAL + "addpro.asp";

    /**
     * Edit product
     */
    public static final String API_EDIT_PRODUCT = BASE_URL_REAL + "editpro.asp";

    /**
     * Get product
     */
    public static final String API_GET_LIST_PRODUCT = BASE_URL_REAL + "getpros.asp";

    /**
     * Get my order
     */
    public static final String API_GET_MY_ORDER = BASE_URL_REAL + "getmyorders.asp";

    /**
     * Get product rank
     */
    public static final String API_GET_PRODUCT_RANK = BASE_URL_REAL + "getsales.asp";

    /**
     * Delet Product
     */
    public static final String API_DELET_PRODUCT = BASE_URL_REAL + "delpro.asp";

    /**
     * Set order status
     */
    public static final String API_DELETE_ORDER = BASE_URL_REAL + "orderset.asp";

    /**
     * Get my order detail
     */
    public static final String API_GET_MY_ORDER_DETAIL = BASE_URL_REAL + "getmyorderdetail.asp";

    /**
     * Get list product (for create order)
     */
    public static final String API_GET_ALL_PRODUCTS = BASE_URL_REAL + "getprosall.asp";

    /**
     * Select date
     */
    public static final String API_SELECT_DATE = BASE_URL_REAL + "selectdate.asp";

    /**
     * Update Product
     */
    public static final String API_UPDATE = BASE_URL_REAL + "update.asp";

    /**
     * Create Order
     */
    public static final String API_ADD_ORDER = BASE_URL_REAL + "addorder.asp";

    /**
     * Get Order Detail
     */
    public static final String API_GET_ORDER_DETAIL = BASE_URL_REAL + "getorderdetail.asp";
}
