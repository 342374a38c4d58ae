package com.lorratra.myshoppingadmin.WebServices;

public class URLs {
    /**
     * The trailing slash is required because every endpoint below is appended directly. The Java
     * system property "root_url", when set, replaces this address (the order API stand-in in stubs/
     * sets it). These fields are set once, when the class is first loaded.
     */
    private static final String ROOT_URL = System.getProperty("root_url", "https://api.example/api/v1/");

    public static final String STORE_TYPES = ROOT_URL + "storeTypes";
    public static final String GET_OTP = ROOT_URL + "sendRegisterOTP";
    public static final String VERIFY_OTP = ROOT_URL + "verifyOTP";
    public static final String STORE_LIST = ROOT_URL + "store_list";
    public static final String URL_ADMIN_LOGIN = ROOT_URL + "shopLogin";
    public static final String URL_ADMIN_REGISTER = ROOT_URL + "registerStore";
    /**
     * This gives the same address as VERIFY_OTP, so changing one path does not change the other.
     */
    public static final String URL_VERIFY_OTP = ROOT_URL + "verifyOTP";
    public static final String URL_GET_RESET_OTP = ROOT_URL + "sendResetOTP";
    public static final String URL_GET_RESET_PASSWORD = ROOT_URL + "resetPassword";
    public static final String URL_GET_CATEGORY = ROOT_URL + "shopCategories";
    public static final String GET_CATEGORIES = ROOT_URL + "categories";
    public static final String URL_GET_ALL_PRODUCTS = ROOT_URL + "products";
    /**
     * This gives the same address as GET_CATEGORIES.
     */
    public static final String GET_SUBCAT = ROOT_URL + "categories";
    public static final String BRANDS = ROOT_URL + "brands";
    public static final String ADD_PRODUCTS = ROOT_URL + "addProduct";
    public static final String ORDER_DETAILS = ROOT_URL + "orders";
    public static final String ASSIGN_DELIVERY = ROOT_URL + "assign_delivery_boy";
    public static final String SPINNER_DATA = ROOT_URL + "get_delivery_boys";
    public static final String DAILY_DATA = ROOT_URL + "daily_data";
    public static final String REJECT_ORDER = ROOT_URL + "reject_order";
    public static final String URL_EDIT_PRODUCT = ROOT_URL + "editProduct";
    public static final String CANCEL_ORDER = ROOT_URL + "cancelOrder";
    public static final String URL_PAGER_DATA = ROOT_URL + "pager_data";
    public static final String DISPATCHED_ORDER = ROOT_URL + "dispatchOrder";
    public static final String READY_TO_TAKE = ROOT_URL + "orderReady";
    public static final String ORDER_CONFIRM = ROOT_URL + "confirmOrder";
    public static final String WHAT_YOU_SELL = ROOT_URL + "getWhatYouSell";
    public static final String CITIES = ROOT_URL + "cities";
    public static final String APP_SLIDERS = ROOT_URL + "appSliders";
    public static final String GET_ORDERS = ROOT_URL + "shopOrders";

    /**
     * This is a separate host that does not follow ROOT_URL. It ends in a slash so a file name can
     * be appended directly. The Java system property "image_url", when set, replaces it.
     */
    public static final String IMAGE_URL = System.getProperty("image_url", "https://media.example/assets/products/original/");

}
