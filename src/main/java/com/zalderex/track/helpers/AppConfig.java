/*
 * Holds the app's fixed strings: server and web addresses, support contacts and chat links, key
 * names, report labels with units, and demo login values. The three addresses that read a system
 * property do so once, when the class is first loaded, because they are static final; setting the
 * property later has no effect.
 */
package com.zalderex.track.helpers;

public class AppConfig {

    /**
     * The tracking server every call goes to; the system property "track.base_url" points it at
     * another one (a test server).
     */
    public static final String BASE_URL = System.getProperty("track.base_url", "https://tracking.example");
    /**
     * Where the task images lie; the system property "track.image_url" points it elsewhere.
     */
    public static final String BASE_IMAGE_URL = System.getProperty("track.image_url", "https://gps.tracking.example/data/img/");

    /**
     * Unlike the addresses above, this and the links below are fixed, and no property can change
     * them.
     */
    public static final String REGISTRATION_URL = "https://web.fleet.example";
    /**
     * The support mail relay; the system property "track.mail_url" points it at another one.
     */
    public static final String SUPPORT_MAIL_URL = System.getProperty("track.mail_url", "https://mail.example/sendMailAutomass");
    /**
     * The base path only; no query parameters are included.
     */
    public static final String WEATHER_API_URL = "http://api.openweathermap.org/data/2.5/weather";
    public static final String HOTLINE_SUPPORT = "01700000000";
    public static final String EMAIL_SUPPORT = "support@fleet.example";
    /**
     * Built from HOTLINE_SUPPORT as a tel: URI with a leading plus, so changing the hotline
     * changes this too.
     */
    public static final String CALL_NUMBER = "tel:+" + HOTLINE_SUPPORT;
    /**
     * The text parameter fills in a ready message, with + standing for spaces as URL query
     * encoding allows.
     */
    public static final String WHATSAPP_CHAT = "https://api.whatsapp.com/send?phone=01700000001&text=I+am+interested+in+your+service+contact+me";
    public static final String VIBER_MESSENGER = "https://invite.viber.com/?g2=VIBER_INVITE_ID&lang=en";
    public static final String IMO_MESSENGER = "https://groups.imo.im/IMO_GROUP_ID";
    public static final String KNOW_MORE = "http://fleet.example";
    public static final String PRICING = "http://fleet.example/price_list";
    public static final String PAY_NOW = "http://fleet.example/Pay_bill";
    public static final String WESITE_LIVE_BOT = "https://tawk.to/chat/TAWK_PROPERTY_ID/default";

    /**
     * Key names whose value is the same text as the constant's name.
     */
    public static final String IMEI = "IMEI";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String OBJECT_NAME = "OBJECT_NAME";

    public static final String FN_OBJECT_FETCHED = "FN_OBJECT_FETCHED";

    public static final String TASK_ID = "TASK_ID";
    public static final String TASK_NAME = "TASK_NAME";
    public static final String TASK_STATUS = "TASK_STATUS";
    public static final String TASK_PRIORITY = "TASK_PRIORITY";
    public static final String START_ADDRESS = "START_ADDRESS";
    public static final String END_ADDRESS = "END_ADDRESS";
    public static final String TOTAL_KM = "TOTAL_KM";

    /**
     * Display labels with the unit in parentheses; the text, unit included, is the whole value.
     */
    public static final String TOP_SPEED = "Top Speed (kph)";
    public static final String ENGINE_WORK = "Engine Work (hours)";
    public static final String ENGINE_IDLE = "Engine Idle (hours)";

    public static final String MONTHLY_PERIOD = "Monthly";
    public static final String DAY = "DAY";

    public static final String AVERAGE_SPEED = "Average Speed (kph)";
    public static final String DISTANCE_REPORT = "Distance Report (km)";
    public static final String OVERSPEED_COUNT = "Overspeed Count (number)";
    public static final String MOVE_DURATION = "Move Duration (hour)";
    public static final String STOP_COUNT = "Stop Count (number)";
    public static final String STOP_DURATION = "Stop Duration (hour)";
    public static final String FUEL_COST = "Fuel Cost (EUR)";
    public static final String FUEL_CONSUMPTION = "Fuel Consumption (liters)";
    public static final String AVG_FUEL = "Avg. fuel cons. (100 km) (liters)";
    public static final String URL = "URL";

    public static final String DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
    public static final String DEMO_USERNAME = "demo";

}
