/*
 * Builds dialogs in the obvavo_dialog style, sets their content only after show(), and then
 * resizes their windows. showLyDialog shows a layout by id in a non-cancelable dialog 90% of the
 * display wide. It returns a DialogWrapper around the shown dialog, so callers can chain findView
 * and setClickListen calls against its views, with the two callback interfaces carrying the
 * per-view actions. showTermsAndConditionsDialog inflates a fixed terms layout at full screen and
 * wires its back button to dismiss. It then loads one of two pages into the layout's WebView,
 * picked by the from argument.
 */
package com.obvavo.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obvavo.core.R;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;

/**
 * Helpers that show dialogs in the obvavo_dialog style and size their windows only after they are
 * shown.
 */
public class DialogTool {

    /**
     * 通用显示dialog。
     * 返回的{@link DialogWrapper}用于在dialog显示之后获取并操作其中的控件
     */
    public static DialogWrapper showLyDialog(Activity activity, int dialogLayoutId) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.obvavo_dialog)
                .setCancelable(false)
                .create();
        // show() runs before setContentView because the dialog installs its own content when it is
        // first created; content set before show would be replaced.
        dialog.show();
        dialog.setContentView(dialogLayoutId);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // Width is 90% of the display width, so a 1080 px wide display gives 972 px, while
                // the height follows the content.
                lp.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        }

        // The wrapper holds a dialog that is already showing, so later findViewById lookups search
        // the layout set just above.
        return new DialogWrapper(dialog);
    }

    /**
     * 对已显示的dialog中的控件进行操作的封装
     *
     * @see #showLyDialog
     */
    public static class DialogWrapper {
        private final AlertDialog mAlertDialog;

        public DialogWrapper(AlertDialog alertDialog) {
            mAlertDialog = alertDialog;
        }

        /**
         * Passes the view found by id straight to the callback, or null when the id is not in the
         * dialog, and returns this so that calls can be chained.
         */
        public <T extends View> DialogWrapper findView(int viewId, DialogViewCallback<T> viewCall) {
            viewCall.onCall(mAlertDialog.findViewById(viewId));
            return this;
        }

        /**
         * 指定要监听的控件id
         */
        public DialogWrapper setClickListen(int viewId, DialogViewClickListener clickListener) {
            // Adapts the two-argument listener into a plain click listener that also passes the
            // wrapped dialog, so a handler can dismiss it.
            return setClickListen(viewId, view -> clickListener.onClick(mAlertDialog, view));
        }

        public DialogWrapper setClickListen(int viewId, View.OnClickListener listener) {
            return findView(viewId, view -> {
                // A missing id is only logged, not thrown, so a chain of setClickListen calls goes
                // on past it.
                if (view != null) {
                    view.setOnClickListener(listener);
                } else {
                    String errorLog = "Cannot get the control with id [ " + viewId + " ] from the current dialog [ " + mAlertDialog + " ]";
                    LogTool.e(DialogWrapper.class.getSimpleName(), errorLog);
                }
            });
        }

        public AlertDialog getmAlertDialog() {
            return mAlertDialog;
        }
    }

    public interface DialogViewCallback<T extends View> {

        void onCall(T view);
    }

    public interface DialogViewClickListener {

        void onClick(AlertDialog dialog, View view);
    }


    /**
     * 全屏显示条款页面：from为2时显示用户协议，否则显示隐私政策
     */
    public static void showTermsAndConditionsDialog(Activity activity, int from) {
        // No setCancelable(false) here, so unlike showLyDialog this dialog keeps the builder's
        // default cancel behaviour.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.obvavo_dialog)
                .create();
        dialog.show();
        ViewGroup termAndConditionContainer = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.terms_and_conditions_display_page, null);
        dialog.setContentView(termAndConditionContainer);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
        TextView title = termAndConditionContainer.findViewById(R.id.terms_and_conditions_title);
        Button back = termAndConditionContainer.findViewById(R.id.terms_and_conditions_back);
        // The isShowing check keeps a second tap from dismissing a dialog that is already closed.
        back.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        // The view is used only if it is a WebView; any other type is mapped to null and skipped,
        // so the title is then left unchanged too.
        ObjEmptySafety.ofNullable(termAndConditionContainer.findViewById(R.id.terms_and_conditions_web_content))
                .map(view -> view instanceof WebView ? (WebView)view : null)
                .ifPresent(it -> {
                    it.getSettings().setJavaScriptEnabled(false);
                    it.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // from equal to 2 loads the fixed user agreement page; any other value, such
                    // as 0 or 1, loads the privacy policy link from string resources.
                    if (from == 2) {
                        it.loadUrl("http://www.game-host.example/agree/user_agreement.html");
                        if (title != null) {
                            title.setText("用户协议");
                        }
                    } else {
                        it.loadUrl(activity.getResources().getString(R.string.privacy_policy_link));
                        if (title != null) {
                            title.setText("隐私政策");
                        }
                    }
                });
    }
}
