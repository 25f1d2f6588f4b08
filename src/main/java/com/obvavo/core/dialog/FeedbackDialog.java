/*
 * Shows a feedback form with a two-option radio group and a text box, built once in the
 * constructor and kept in mContentLayout until show() attaches it. The radio listener keeps
 * problemType in step with the checked option. The submit button closes the dialog only when the
 * text box is not empty. show() attaches the layout after super.show(), then lets the window take
 * focus for the soft keyboard and sizes it to 90% of the display width.
 */
package com.obvavo.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obvavo.core.R;

public class FeedbackDialog extends AlertDialog {
    private LinearLayout mContentLayout;
    /**
     * 0 means problem feedback and 1 means product suggestion; an id matching neither leaves the
     * value as it was.
     */
    private int problemType = 0;

    public FeedbackDialog(Context context) {
        super(context, R.style.obvavo_dialog);
        initContent();
    }

    private void initContent() {
        mContentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback, null);
        RadioGroup radioGroup = mContentLayout.findViewById(R.id.rg_problem_type);
        // The initial check matches the default of 0 in problemType.
        radioGroup.check(R.id.rb_problem_feedback);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_problem_feedback) {
                problemType = 0;
            } else if (checkedId == R.id.rb_product_suggestion) {
                problemType = 1;
            }
        });
        // 修改RadioButton文字颜色
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View textView = radioGroup.getChildAt(i);
            if (textView instanceof RadioButton) {
                ((RadioButton) textView).setTextColor(getContext().getResources().getColor(android.R.color.black));
            }
        }

        Button submitBtn = mContentLayout.findViewById(R.id.btn_feedback_submit);
        EditText contentEt = mContentLayout.findViewById(R.id.et_feedback_content);
        submitBtn.setOnClickListener(v -> {
            // Empty text shows a hint and keeps the dialog open; any non-empty text, even spaces
            // alone, counts as filled.
            if (TextUtils.isEmpty(contentEt.getText())) {
                Toast.makeText(getContext(), "请输入意见内容，再提交", Toast.LENGTH_SHORT).show();
            } else {
                dismiss();
                Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void show() {
        super.show();
        // Same order as in DialogTool: the content is set after show() so the dialog's own setup
        // does not replace it.
        setContentView(mContentLayout);
        Window window = getWindow();
        //  允许窗口获取焦点并弹出输入法
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //  显示时弹出软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.9f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
