/*
 * Collects user feedback and sends it by mail. The watcher that setTitle installs filters certain
 * characters out of the text as it changes, and setClick handles back and send. sendEmail wraps
 * the text in an ACTION_SEND intent with a fixed recipient and a subject from resources, and
 * offers it through a chooser; the field is then cleared.
 */
package com.pelvavik.phone;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvavik.phone.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 反馈activity
 */
public class TicklingActivity extends BaseActivity {
    EditText et_tickling;
    Button btn_send;
    TextView title_header;

    int mMaxLenth = 50;

    /*发送邮件*/
    private void sendEmail() {
        String texts = et_tickling.getText().toString();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] tos = {"service@support.example"};
        String subject = getString(R.string.email_title);
        intent.putExtra(Intent.EXTRA_EMAIL, tos);//设置收件人地址
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);//设置主题
        intent.putExtra(Intent.EXTRA_TEXT, texts);//设置内容
        startActivity(Intent.createChooser(intent, getString(R.string.select_type_operation_send)));//设置弹出的选择框标题

    }

    /**
     * 过滤掉输入内容中的特殊字符
     */
    public static String stringFilter(String str) {

        // Removes / : * ? < > | " plus newline and tab. "\\:" is an escaped colon, so the
        // backslash itself is kept. For example, "a:b?c" becomes "abc".
        String regEx = "[/\\:*?<>|\"\n\t]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    void setClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_send:
                // Empty text shows a centred toast instead of sending; whitespace-only text counts
                // as content and is sent.
                if (et_tickling.getText().toString().equalsIgnoreCase("")) {
                    ToastUtil.showCenterToast(context, getString(R.string.input_your_propose));
                } else {
                    sendEmail();
                    et_tickling.setText("");
                }

                break;
        }
    }

    void setTitle() {
        title_header.setText(getString(R.string.tickling));
        et_tickling.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = et_tickling.getText().toString();
                String filteredStr = stringFilter(text.toString());
                // setText fires this watcher again, but the text is then already filtered, so the
                // comparison ends the recursion. setSelection moves the cursor to the end, because
                // setText resets it.
                if (!text.equals(filteredStr)) {
                    et_tickling.setText(filteredStr);
                    et_tickling.setSelection(filteredStr.length());//设置新的光标所在位置
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
