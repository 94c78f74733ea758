// Stand-in for the camera QR scanner module, not the scanner: there is no camera here. The text a
// scan would read is typed into the field, and "Scan" hands it on as the scanner does: broadcast
// com.rq.result with the extra msg, then the scanner closes.
package com.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setHint("QR");
        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.rq.result").putExtra("msg", text.getText().toString()));
                finish();
            }
        });
        layout.addView(text);
        layout.addView(scan);
        setContentView(layout);
    }
}
