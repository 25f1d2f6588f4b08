package com.obvavo.core;

/**
 * Key strings must match the entries in ObvavoAdConf.json and the manifest exactly. Renaming one
 * silently breaks lookups.
 */
public class Const {
    public static final String AD_PLACEMENT_ID_KEY = "ad_placement_id"; // 配置文件里面的 广告位id 配置的key

    public static final String AD_STYLE_KEY = "adStyle";      // 配置文件里面的 广告样式
    public static final String AD_TYPE_KEY = "adType";        // 配置文件里面的 广告展示类型

    public static final String APP_LOGIN_ID_KEY = "appLoginId"; // 配置文件里面的 游戏在运行平台的id
    public static final String APP_AD_ID_KEY = "appAdId";     // 配置文件里面的 游戏在广告平台的id

    public static final String SPLASH_AD_DESC_KEY = "splash_ad_desc_key";
    public static final String SPLASH_AD_TITLE_KEY = "splash_ad_title_key";

    public static final String AD_CLICK_STRATEGY_GROUP_KEY = "adClickStrategyGroup"; //广告点击策略类型的组
    public static final String AD_TIME_OUT_KEY = "ad_time_out_key"; //请求广告超时时间
    public static final String AD_PLACEMENT_DEBUG_FLAG_KEY = "ad_placement_debug_flag"; // 广告样式测试追踪标记


    public static final String OBVAVO_AD_CONF_JSON_NAME = "ObvavoAdConf.json";
    public static final String ICON_NAME = "ic_launcher";

    /**
     * Manifest meta-data names. ly_game_debug_flag_name must hold a boolean and
     * ly_ad_platform_name a string, or AndroidApplication falls back to its defaults.
     */
    public static final String LY_AD_PLATFORM_NAME_META_DATA_NAME = "ly_ad_platform_name";
    public static final String LY_USER_CENTER_CLASS_NAME = "ly_user_center_class_name";
    public static final String LY_AD_LOADER_CLASS_NAME_META_DATA_NAME = "ly_ad_loader_class_name";
    public static final String LY_GAME_DEBUG_FLAG_NAME = "ly_game_debug_flag_name";
    public static final String LY_STATISTICS_NAME = "ly_statistics_name";


}
