/*
 * Collects a reminder's text, a 12-hour time from three scroll pickers and a repeat choice, then
 * sends them to the message service while Constants.isSyncing is set. Picker listeners keep
 * selectedAmPm, selectedHour and selectedMinute current, and onActivityResult stores the repeat
 * choice in period. commit turns these fields into an "H/MM/00" time string plus today's date and
 * passes them to reminderUpdate, whose reply decides the toast and whether the screen closes. The
 * view fields and the handlers repeat, commit, back and textChanged are set and wired by the
 * NewMessageAlertActivity_ subclass, which must call initData only after the views are assigned.
 */
package com.pelvavik.phone;

import gallara.util.ToastHelper;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvavik.phone.entry.MessageRepeatEntry;
import com.pelvavik.phone.message.Message;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.view.PickerScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewMessageAlertActivity extends BaseActivity {
    private final String TAG = NewMessageAlertActivity.class.getSimpleName();
    /**
     * Holds the label text shown by the first picker; commit compares it, ignoring case, with the
     * morning and afternoon strings, and initData sets it to morning so commit has a value before
     * any scroll.
     */
    private String selectedAmPm;
    /**
     * Both defaults equal the first entries of the hour and minute lists, which initData selects,
     * so an untouched picker still matches these fields.
     */
    private String selectedHour = "1";
    private String selectedMinute = "0";
    /**
     * Picker data lists: time1 has the two half-day labels, time2 the hours "1" to "12", and time3
     * the minutes "0" to "59".
     */
    private List<String> time1;
    private List<String> time2;
    private List<String> time3;
    /**
     * Assigned in commit only when selectedAmPm equals one of the two half-day labels.
     */
    private String commitTime;
    /**
     * Repeat-day bit mask sent with the reminder; it stays 0 until a repeat choice comes back.
     */
    private int period;
    /**
     * Request code that onActivityResult accepts; results carrying any other code, or a code other
     * than RESULT_OK, are ignored.
     */
    public static int NEW_MESSAGE = 1;

    TextView title;

    Button button;

    EditText editText;

    /**
     * Index 0 is the half-day picker, 1 the hour picker and 2 the minute picker; initData reads
     * all three indexes.
     */
    List<PickerScrollView> pickerScrollView;

    void repeat() {
        MessageRepeatEntry.openMessageRepeat(context);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NEW_MESSAGE && resultCode == RESULT_OK) {
            // The picked position (0 Sunday .. 6 Saturday, 7 never) becomes the days' bit mask that
            // reminderUpdate sends: one bit for a day, none for never. The button shows the label.
            int position = data.getIntExtra("position", 7);
            // For example position 3 gives 1 << 3 = 8, while 7, or a missing extra that falls back
            // to 7, gives 0.
            period = position < 7 ? 1 << position : 0;
            button.setText(data.getStringExtra("repeat"));
            Logger.error(TAG, "onActivityResult()---->>>:" + period);
        }
    }

    /**
     * Stops with a toast when the text is empty; otherwise builds the time and date and sends them
     * only while syncing, else shows a try-later toast and sends nothing.
     */
    void commit() {

        int year;
        int month;
        int day;

        String s = editText.getText().toString();
        // Only an empty string stops here; text of spaces passes and is trimmed to empty before
        // sending.
        if (TextUtils.isEmpty(s)) {
            ToastHelper.showToast(context, getString(R.string.empty_tip));
        } else {
            Logger.error(TAG, "selectedAmPm->" + selectedAmPm + ",selectedHour->" + selectedHour + ",selectedMinute->" + selectedMinute);
            String hour = selectedHour;
            // Minutes are padded to two digits but hours are not. Morning, 9 and 7 give "9/07/00";
            // 12 in the morning is hour 0.
            String minute = String.format("%02d", new Integer(selectedMinute));
            if (getString(R.string.morning).equalsIgnoreCase(selectedAmPm)) {
                commitTime = Integer.parseInt(hour) % 12 + "/" + minute + "/" + "00";
            }
            // Afternoon adds 12 to the hour, so 3 and 5 give "15/05/00", and 12 gives 12.
            if (getString(R.string.afternoon).equalsIgnoreCase(selectedAmPm)) {
                commitTime = (Integer.parseInt(hour) % 12 + 12) + "/" + minute + "/" + "00";
            }
            // The date comes from the device clock and is not zero-padded, so month 3 and day 5
            // give year + "/3/5".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            if (Constants.isSyncing) {
                try {
                    // Arguments are a reminder id of "REM_" plus the current milliseconds, the
                    // date, commitTime, period and the trimmed text. In the reply, code 0 shows a
                    // failure toast and code 1 a success toast, both closing the screen; any other
                    // code leaves the screen open without a message.
                    MessageServiceApi.instance().reminderUpdate(new MessageServiceApi.MessageServiceApiListener() {
                        @Override
                        public void onResult(String data) {
                            Message msgRes = new Gson().fromJson(data, Message.class);
                            if (msgRes.code == 0) {
                                Toast.makeText(NewMessageAlertActivity.this,getString(R.string.add_new_message_alert_fail_try), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                            if (msgRes.code == 1) {
                                Toast.makeText(NewMessageAlertActivity.this,getString(R.string.add_new_message_alert_success), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        }
                    }, "REM_" + System.currentTimeMillis(), year + "/" + month + "/" + day, commitTime, period, s == null ? "" : new String(s.getBytes(), "UTF-8").trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(context, getString(R.string.server_buy_try_later));
            }
        }
    }

    void back() {
        onBackPressed();
    }

    // Limits the message text to 30 characters, keeping the cursor inside the text
    public void textChanged(CharSequence charSequence, int start, int before, int count) {
        Editable text = editText.getText();
        int len = text.length();
        // Runs on every text change. The setText below re-enters this method, but the text then
        // has length 30, so this branch is skipped and the recursion ends after one nested call.
        if (len > 30) {
            int selEndIndex = Selection.getSelectionEnd(text);
            String str = text.toString();
            //截取新字符串
            String newStr = str.substring(0, 30);
            editText.setText(newStr);
            text = editText.getText();
            //新字符串的长度
            int newLen = text.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                // For example, pasting up to 35 characters with the cursor at 35 leaves 30
                // characters, so the cursor moves to 30.
                selEndIndex = editText.getText().length();
            }
            //设置新光标所在的位置
            Selection.setSelection(text, selEndIndex);
        }
    }

    /**
     * Order matters: each picker gets its data, then its first entry is selected, then its
     * listener is attached, so the selection itself is not reported through the listeners.
     */
    void initData() {
        selectedAmPm = getString(R.string.morning);
        title.setText(R.string.message_alert);
        time1 = new ArrayList<String>();
        time1.add(getString(R.string.morning));
        time1.add(getString(R.string.afternoon));

        time2 = new ArrayList<String>();
        time2.add("1");
        time2.add("2");
        time2.add("3");
        time2.add("4");
        time2.add("5");
        time2.add("6");
        time2.add("7");
        time2.add("8");
        time2.add("9");
        time2.add("10");
        time2.add("11");
        time2.add("12");

        time3 = new ArrayList<String>();
        // Minutes are stored unpadded, such as "7"; commit pads them to two digits.
        for (int i = 0; i < 60; i++) {
            time3.add("" + i);
        }

        pickerScrollView.get(0).setData(time1);
        pickerScrollView.get(1).setData(time2);
        pickerScrollView.get(2).setData(time3);

        // Selecting index 0 on each picker matches the field defaults of morning, "1" and "0".
        pickerScrollView.get(0).setSelected(0);
        pickerScrollView.get(1).setSelected(0);
        pickerScrollView.get(2).setSelected(0);

        pickerScrollView.get(0).setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedAmPm = text;
            }
        });

        pickerScrollView.get(1).setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedHour = text;
            }
        });

        pickerScrollView.get(2).setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMinute = text;
            }
        });
    }
}
