/*
 * Reads SDK settings from the app's manifest meta-data through TWHttpUtils and writes them into
 * static fields that the networking code shares. setAppInfo fills TwBaseInfo with app id, key,
 * channel and the calling Activity, and clears the session object. setHostAddress and
 * setWWWAddress replace BaseService base addresses and rebuild the endpoint URLs from them. Each
 * address group changes only when its meta-data value is non-empty, and the URLs are plain strings
 * built at call time, so these calls have to come before any request that reads them.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TWConfig {
    /*** 设置游戏的 appid 和 appkey */
    public static void setAppInfo(Activity mContext) {
        // The integer id becomes a String by appending "", so a meta-data value of 1001 is stored
        // as "1001".
        TwBaseInfo.gAppId = TWHttpUtils.getIntFromMateData(mContext, "ELTATOR_GAME_ID") + "";
        TwBaseInfo.gAppKey = TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_APP_KEY");
        // A static reference to the Activity is kept, and TWSDK later casts gContext back to
        // Activity to show its loading dialog.
        TwBaseInfo.gContext = mContext;
        //渠道id，如果未获取到则默认 67
        int channelId = TWHttpUtils.getIntFromMateData(mContext, "ELTATOR_CHANNELID");
        // A ELTATOR_CHANNELID of 0 is treated as unset and replaced by 67, so a configured 0 can
        // never reach gChannelId.
        TwBaseInfo.gChannelId = (channelId == 0 ? 67 : channelId) + "";
        // Clearing gSessionObj drops any session object held from before, so each call starts
        // without one.
        TwBaseInfo.gSessionObj = null;
        Log.i("eltator", "gAppId " + TwBaseInfo.gAppId);
        // Only whether the key is empty is logged, never the key itself.
        Log.i("eltator", "gAppKey " + (TextUtils.isEmpty(TwBaseInfo.gAppKey) ? "empty" : "set"));
        Log.i("eltator", "gChannelId " + TwBaseInfo.gChannelId);
    }


    /*** 从 meta-data 读取配置的地址，非空时替换默认地址 */
    public static void setHostAddress(Activity mContext) {
        // The value is read once to test it and again to store it, and both www URLs are rebuilt
        // together so they always share the same base.
        if (!TextUtils.isEmpty(TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_WWW"))) {
            BaseService.www = TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_WWW");
            BaseService.BASE_URL = BaseService.www + "/api/h5/sdk.php";
            BaseService.DATAS_URL = BaseService.www + "/api/mobile/sdk_passport.php";
        }
        // All five api endpoints come from this one base, so a single meta-data value moves all of
        // them.
        if (!TextUtils.isEmpty(TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_API"))) {
            BaseService.api = TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_API"); //api链接
            BaseService.BASE_DATAUP_URL = BaseService.api + "/user/getUserInfo/";
            BaseService.BASE_PLATFORMSTATE = BaseService.api + "/state.php";//平台状态
            BaseService.PAY_WFT_WAY = BaseService.api + "/p_change.php";
            BaseService.LOG_URL = BaseService.api + "/log/sdklog.php";
            BaseService.SDKERRORLOG_URL = BaseService.api + "/log/sdkErrorLog.php";
        }
        // The pay base feeds only BASE_PAY_URL.
        if (!TextUtils.isEmpty(TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_PAY"))) {
            BaseService.pay = TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_PAY");
            BaseService.BASE_PAY_URL = BaseService.pay + "/api/h5/sdk.php";
        }
    }

    /**
     * Applies only the ELTATOR_WWW part of setHostAddress; the api and pay addresses are left
     * unchanged.
     */
    public static void setWWWAddress(Activity mContext) {
        if (!TextUtils.isEmpty(TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_WWW"))) {
            BaseService.www = TWHttpUtils.getStringFromMateData(mContext, "ELTATOR_WWW");
            BaseService.BASE_URL = BaseService.www + "/api/h5/sdk.php";
            BaseService.DATAS_URL = BaseService.www + "/api/mobile/sdk_passport.php";
        }
    }

}
