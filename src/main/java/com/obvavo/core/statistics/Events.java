/*
 * Groups the string keys under which events are recorded. As an interface holding only constants,
 * every field here is implicitly public static final, and the keys are the exact strings recorded
 * for each event.
 */
package com.obvavo.core.statistics;

/**
 * 记录事件的key
 */
public interface Events {

    String USER_AGREEMENT_AGREE = "user_agreement_agree";

    String USER_AGREEMENT_REFUSE = "user_agreement_refuse";

    String LOGIN_SUCCESS = "loginSuccess";

    String LOGIN_FAILED = "loginFailed";

    /**
     * 起始页广告
     */
    String SPLASH_AD_DISPLAYED = "s_Splash";
    /**
     * Ad keys mostly use a prefix: s_ for shown, c_ for clicked and dm_ for dismissed, followed by
     * the ad kind.
     */
    String SPLASH_AD_CLICKED = "c_Splash";
    String SPLASH_AD_DISMISSED = "dm_splash";

    /**
     * Banner 广告
     */
    String BANNER_AD_SHOWED = "s_Banner";
    String BANNER_AD_CLICKED = "c_Banner";

    /**
     * Interstitial 广告
     */
    String INTERSTITIAL_AD_DISPLAYED = "s_Interstitial";
    String INTERSTITIAL_AD_CLICKED = "c_Interstitial";
    String INTERSTITIAL_AD_DISMISSED = "dm_inters";

    /**
     * Native 广告
     */
    String NATIVE_AD_SHOWED = "s_Native";
    String NATIVE_AD_CLICKED = "c_Native";

    /**
     * 悬浮框广告
     */
    String FLOAT_AD_SHOWED = "s_floatIcon";

    /**
     * Reward video 广告
     */
    String REWARD_VIDEO_AD_SHOW = "s_Video"; // 开始播放
    String REWARD_VIDEO_AD_CLICKED = "c_reward"; // 点击 按钮
    /**
     * c_Video marks the end of playback, and c_reward marks the button click, so the c_ prefix
     * does not always mean a click.
     */
    String REWARD_VIDEO_AD_PLAY_END = "c_Video"; // 结束播放
    String REWARD_VIDEO_AD_LOAD_REQUEST = "reward_request"; // 请求广告
    String REWARD_VIDEO_AD_LOADED = "reward_loaded"; // 请求广告成功
    String REWARD_VIDEO_AD_FAILED = "reward_failed"; // 请求广告失败
    String REWARD_VIDEO_AD_EARN_REWARD = "earn_reward"; // 可获取奖励时被调用

    /**
     * 上报游戏登陆时长
     */
    String GAME_DURATION = "game_duration";

    /**
     * 插件版本更新
     */
    String OPPO_PLUGIN_VERSION_CHANGE = "o_p_v_change";
    String OPPO_PLUGIN_VERSION_CHANGE_T = "o_p_v_change_t";

    /**
     * 游戏内广告
     */
    String INTER_GAME = "inter_game";
    /**
     * 记录玩家游戏等级
     */
    String UM_PLUS_GAME_LEVEL = "um_plus_game_level";
}
