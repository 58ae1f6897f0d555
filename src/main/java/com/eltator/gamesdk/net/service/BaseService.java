/*
 * Public static endpoint strings, each built once from www, api or pay when the class initializes.
 */
package com.eltator.gamesdk.net.service;

/** The platform's addresses, from the stand-in server that the manifest names until TWConfig sets them. */
public class BaseService {
    public static String www = "http://127.0.0.1:18765";
    /**
     * api, pay and every URL below copy www's value at class load. Assigning www later changes
     * none of them, so each field must be reassigned on its own.
     */
    public static String api = www;
    public static String pay = www;
    public static String BASE_URL = www + "/api/h5/sdk.php";
    public static String DATAS_URL = www + "/api/mobile/sdk_passport.php";
    public static String BASE_DATAUP_URL = api + "/user/getUserInfo/";
    public static String BASE_PLATFORMSTATE = api + "/state.php";
    public static String PAY_WFT_WAY = api + "/p_change.php";
    public static String LOG_URL = api + "/log/sdklog.php";
    public static String SDKERRORLOG_URL = api + "/log/sdkErrorLog.php";
    public static String BASE_PAY_URL = pay + "/api/h5/sdk.php";
}
