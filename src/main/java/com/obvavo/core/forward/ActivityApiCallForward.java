/*
 * Carries onActivityResult and onRequestPermissionsResult data inside the process to listeners
 * that fire once, over LocalBroadcastManager. Each send method copies a message object's fields
 * into an Intent under a fixed action and extra keys. The matching receive method registers a
 * receiver for that action, which ignores other request codes and incomplete intents, unregisters
 * itself on the first match, and hands a rebuilt message to an ApiCallListener. A receiver sees
 * only broadcasts sent after it is registered, so receive must be called before the matching send.
 */
package com.obvavo.core.forward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 通过本地广播转发Activity的回调结果
 */
public class ActivityApiCallForward {

    /**
     * The two action strings keep the two kinds of broadcast apart; each receiver's IntentFilter
     * matches only one of them.
     */
    private static final String LISTEN_ON_ACTIVITY_RESULT = "listen_on_activity_result";
    private static final String LISTEN_ON_REQUEST_PERMISSIONS_RESULT = "listen_on_request_permissions_result";

    private static final String PARAM_LISTEN_ON_ACTIVITY_RESULT_REQUEST_CODE = "request_code";
    private static final String PARAM_LISTEN_ON_ACTIVITY_RESULT_CODE = "result_code";
    private static final String PARAM_LISTEN_ON_ACTIVITY_RESULT_DATA = "data";

    /**
     * Shares the key string with the activity-result request code, which does not clash because
     * the two travel under different actions.
     */
    private static final String PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_REQUEST_CODE = "request_code";
    private static final String PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_PERMISSIONS = "permissions";
    private static final String PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_GRANT_RESULTS = "grantResults";

    public static final int REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT = 3000001;

    public static final int REQUEST_CODE_PERMISSIONS_RESULT = 3000101;

    /**
     * A plain holder whose public fields are read by the sender and rebuilt by the receiver; it
     * keeps the Intent it is given as is.
     */
    public static class OnActivityResultMessage {

        public int requestCode;

        public int resultCode;

        public Intent mIntent;

        public OnActivityResultMessage(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.mIntent = data;
        }
    }

    public static class OnRequestPermissionsResultMessage {

        public int requestCode;

        public String[] permissions;

        public int[] grantResults;

        public OnRequestPermissionsResultMessage(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    /**
     * Receivers run later on the main thread rather than inside this call, because
     * LocalBroadcastManager.sendBroadcast delivers asynchronously.
     */
    public static void sendOnActivityResultListen(Context context, OnActivityResultMessage onActivityResultMessage) {
        Intent intent = new Intent(LISTEN_ON_ACTIVITY_RESULT);
        intent.putExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_REQUEST_CODE, onActivityResultMessage.requestCode);
        intent.putExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_CODE, onActivityResultMessage.resultCode);
        // Data may be null here, as when the user cancels, and the listener then gets a null intent.
        intent.putExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_DATA, onActivityResultMessage.mIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 接受到广播之后该方法直接执行成功，然后将监听器自动销毁
     */
    public static void receiveOnActivityResultBroadcast(Context context, int requestCode, ApiCallListener<OnActivityResultMessage> apiCallListener) {
        // Each call registers a new receiver; two receivers waiting on the same code both fire on
        // one matching broadcast, and a receiver that never sees a match stays registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing request code reads as 0, so only a receiver registered with 0
                        // would accept such an intent.
                        int requestCodeMessage = intent.getIntExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_REQUEST_CODE, 0);
                        if (requestCodeMessage != requestCode) {
                            return;
                        }
                        // hasExtra is needed because getIntExtra's default of 0 could not tell a
                        // missing result apart from a real result code of 0.
                        if (!intent.hasExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_CODE)) {
                            return;
                        }
                        int resultCode = intent.getIntExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_CODE, 0);

                        // Null when the sender stored no data Intent.
                        Intent intentMessage = intent.getParcelableExtra(PARAM_LISTEN_ON_ACTIVITY_RESULT_DATA);
                        //成功接收到广播之后，将此广播接受器直接销毁
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                        // The receiver unregisters before the listener runs, so even a listener
                        // that throws is called at most once per receiver.
                        apiCallListener.receive(new OnActivityResultMessage(requestCodeMessage, resultCode, intentMessage));
                    }
                }
                , new IntentFilter(LISTEN_ON_ACTIVITY_RESULT));
    }

    /**
     * The permission and grant arrays go into the Intent as is, in matching order, one grant
     * result per permission.
     */
    public static void sendOnRequestPermissionsResultListen(Context context, OnRequestPermissionsResultMessage resultMessage) {
        Intent intent = new Intent(LISTEN_ON_REQUEST_PERMISSIONS_RESULT);
        intent.putExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_REQUEST_CODE, resultMessage.requestCode);
        intent.putExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_PERMISSIONS, resultMessage.permissions);
        intent.putExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_GRANT_RESULTS, resultMessage.grantResults);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 接受到广播之后该方法直接执行成功，然后将监听器自动销毁
     */
    public static void receiveOnRequestPermissionsResultBroadcast(Context context, int requestCode, ApiCallListener<OnRequestPermissionsResultMessage> apiCallListener) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int requestCodeMessage = intent.getIntExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_REQUEST_CODE, 0);
                        if (requestCodeMessage != requestCode) {
                            return;
                        }
                        String[] permissions = intent.getStringArrayExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_PERMISSIONS);
                        // A broadcast that lacks either array is ignored, and the receiver stays
                        // registered for a later one.
                        if (permissions == null) {
                            return;
                        }

                        int[] grantResults = intent.getIntArrayExtra(PARAM_LISTEN_ON_REQUEST_PERMISSIONS_RESULT_GRANT_RESULTS);
                        if (grantResults == null) {
                            return;
                        }
                        //成功接收到广播之后，将此广播接受器直接销毁
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                        apiCallListener.receive(new OnRequestPermissionsResultMessage(requestCodeMessage, permissions, grantResults));
                    }
                }
                , new IntentFilter(LISTEN_ON_REQUEST_PERMISSIONS_RESULT));
    }

    /**
     * 类似如此行为的都可使用此接口，即动作只会接受一次的情况
     */
    public interface ApiCallListener<T> {

        /**
         * Called on the main thread, where LocalBroadcastManager runs its receivers.
         */
        void receive(T t);
    }
}
