package com.obvavo.user;

import android.content.Context;
import android.text.TextUtils;

import com.obvavo.core.Const;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.LogTool;

/**
 * Creates the user center (sign-in) implementation named by the ly_user_center_class_name
 * meta-data, as AdLoaderFactory creates the ad loader. Without that meta-data there is none.
 */
public class UserCenterManager {

    public static void init(Context context) {
        try {
            String userCenterClassName = AndroidTool.readMetaDataValue(context, Const.LY_USER_CENTER_CLASS_NAME);
            if (TextUtils.isEmpty(userCenterClassName)) {
                return;
            }
            // the implementation sets itself up when it is created
            Class.forName(userCenterClassName).newInstance();
        } catch (Throwable e) {
            LogTool.e("UserCenterManager", "init user center failed", e);
        }
    }
}
