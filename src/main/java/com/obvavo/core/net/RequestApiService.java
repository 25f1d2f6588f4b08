/*
 * Fetches remote game settings and reduces them to switches and numbers for callers. Four getters
 * share obtainChannelGameConf, which sends a GET for an app id and channel code and posts either
 * the parsed result or null to the UI thread. Each getter turns that null into its own default: on
 * for the switches and 2 for the ad count. obtainCollectionGameSwitch sends a form request from a
 * background thread and picks the entry that matches both the package name and the version,
 * falling back to 1.
 */
package com.obvavo.core.net;

import com.google.gson.annotations.SerializedName;
import com.obvavo.core.net.dto.CollectionGameSwitchResult;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestApiService {

    private static RequestApiService service;

    /**
     * Creates the single instance on first use, with a second null check inside the lock.
     */
    public static RequestApiService getInstance() {
        if (service == null) {
            synchronized (RequestApiService.class) {
                if (service == null) {
                    service = new RequestApiService();
                }
            }
        }
        return service;
    }

    /**
     * 获取渠道的防沉迷开关
     */
    public void obtainAntiAddictedSwitch(String appId, String channelCode, Result<Boolean> result) {
        obtainChannelGameConf(appId, channelCode, gameConf -> {
            if (gameConf != null) {
                // Any nonzero status counts as on, so authStatus 0 gives false while 1 or 2 gives
                // true.
                boolean isSwitch = gameConf.data.authStatus != 0;
                result.call(isSwitch);

            } else {
                // 请求失败时默认开启
                result.call(true);
            }
        });
    }

    /**
     * 获取渠道的登录开关
     */
    public void obtainLoginSwitch(String appId, String channelCode, Result<Boolean> result) {
        obtainChannelGameConf(appId, channelCode, gameConf -> {
            if (gameConf != null) {
                boolean isSwitch = gameConf.data.loginStatus != 0;
                result.call(isSwitch);

            } else {
                // 请求失败时默认开启
                result.call(true);
            }
        });
    }

    /**
     * 获取渠道的商店评价开关
     */
    public void obtainStoreReviewSwitch(String appId, String channelCode, Result<Boolean> result) {
        obtainChannelGameConf(appId, channelCode, gameConf -> {
            if (gameConf != null) {
                boolean isSwitch = gameConf.data.shareStatus != 0;
                result.call(isSwitch);

            } else {
                // 请求失败时默认开启
                result.call(true);
            }
        });
    }

    /**
     * 获取插屏的广告上报标准
     */
    public void obtainInterAdReportStandard(String appId, String channelCode, Result<Integer> result) {
        obtainChannelGameConf(appId, channelCode, gameConf -> {
            if (gameConf != null) {
                // The count from the server is passed on unchanged.
                result.call(gameConf.data.chaNum);

            } else {
                // 请求失败时使用默认值2
                result.call(2);
            }
        });
    }

    /**
     * 获取渠道和游戏的配置
     */
    public void obtainChannelGameConf(String appId, String channelCode, Result<AddictedSwitchResult> result) {
        // The app id and channel code are joined into the path as they are, with no encoding.
        String url = "https://gway.game-host.example/motion/ad_game/auth_status/" + appId + "/" + channelCode;
        // A null tag is passed because the result is matched through this callback, not through
        // the tag.
        OkhttpSupport.getInstance().sendRequest(url, null, AddictedSwitchResult.class, new OkhttpSupport.NetCall<AddictedSwitchResult>() {
            @Override
            public void onSuccess(AddictedSwitchResult baseResult) {
                // Only code 0 with data present counts as success; code 0 with no data still calls
                // back null, so the getters fall back to their defaults.
                if (baseResult.code == 0 && baseResult.data != null) {
                    // OkHttp calls back on a worker thread, so every branch posts to the UI thread
                    // before calling result.
                    ThreadTool.executeOnUiThread(() -> {
                        result.call(baseResult);
                    });
                } else {
                    ThreadTool.executeOnUiThread(() -> {
                        result.call(null);
                    });
                }
            }

            @Override
            public void onFailed(String info) {
                ThreadTool.executeOnUiThread(() -> {
                    result.call(null);
                });
            }
        });
    }

    /**
     * Its private fields are read directly by this class's lambdas, such as gameConf.data, which
     * Java allows inside the same outer class.
     */
    public static class AddictedSwitchResult extends com.obvavo.core.net.Result {

        @SerializedName("code")
        private int code;
        @SerializedName("msg")
        private Object msg;
        @SerializedName("data")
        private DataDTO data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Object getMsg() {
            return msg;
        }

        public void setMsg(Object msg) {
            this.msg = msg;
        }

        public DataDTO getData() {
            return data;
        }

        public void setData(DataDTO data) {
            this.data = data;
        }

        public static class DataDTO {

            /**
             * Gson builds DataDTO through its no-argument constructor, so a key missing from the
             * JSON keeps these values: auth and login on, share off, and a count of 2.
             */
            @SerializedName("authStatus")
            public int authStatus = 1;

            @SerializedName("loginStatus")
            public int loginStatus = 1;

            @SerializedName("chaNum")
            public int chaNum = 2;

            @SerializedName("shareStatus")
            public int shareStatus = 0;
        }
    }

    /**
     * 按包名和版本获取合集游戏开关，未找到匹配配置或请求失败时回调1
     */
    public void obtainCollectionGameSwitch(String packageName, String versionId, Result<Integer> result) {
        // Unlike obtainChannelGameConf, the result here is not posted to the UI thread, so it runs
        // on whatever thread OkHttp calls back on.
        ThreadTool.executeOnAsyncThread(() -> {
            final Map<String, String> params = new HashMap<>();
            params.put("pacName", packageName);
            params.put("version", versionId);

            OkhttpSupport.getInstance().sendFormRequest("https://gway.game-host.example/game/subset_config/requirement", params, null, CollectionGameSwitchResult.class, new OkhttpSupport.NetCall<CollectionGameSwitchResult>() {
                @Override
                public void onSuccess(CollectionGameSwitchResult gameSwitchResult) {
                    // A null result or a nonzero code empties the chain, and so does a data list
                    // with no entry matching both the package name and the version; all of these
                    // end in ifNotPresent.
                    ObjEmptySafety.ofNullable(gameSwitchResult)
                            .map(it -> it.getCode() == 0 ? it : null)
                            .map(it -> {
                                List<CollectionGameSwitchResult.DataDTO> data = it.getData();
                                if (data != null) {
                                    for (CollectionGameSwitchResult.DataDTO dataDTO : data) {
                                        // Both fields must be equal strings, so an entry for the
                                        // same package name but a different version does not
                                        // match.
                                        if (packageName.equals(dataDTO.getPacName()) && versionId.equals(dataDTO.getVersion())) {
                                            return dataDTO;
                                        }
                                    }
                                }
                                return null;
                            })
                            .ifPresent(dataDTO -> {
                                result.call(dataDTO.getStatus());
                            })
                            .ifNotPresent(() -> {
                                result.call(1);
                            });
                }

                @Override
                public void onFailed(String info) {
                    // A transport failure gives the same 1 as a missing entry.
                    result.call(1);
                }
            });
        });
    }

    /**
     * The single-method callback shared by all these requests; in obtainChannelGameConf a null
     * argument means the request failed.
     */
    public interface Result<T> {

        void call(T t);
    }
}
