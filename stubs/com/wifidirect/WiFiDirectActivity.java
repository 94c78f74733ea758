// Stand-in for the Wi-Fi Direct transfer module's screen, not the module: nothing is transferred.
// Files the robot sends land in PELVAVIK_DATA/WIFIDIRECT/IMAGE and VIDEO (put them there by hand);
// "Files" opens the app's list of them.
package com.wifidirect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WiFiDirectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button files = new Button(this);
        files.setText("Files");
        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(WiFiDirectActivity.this,
                        "com.pelvavik.phone.activity.WifiDirectFileActivity"));
            }
        });
        setContentView(files);
    }
}
