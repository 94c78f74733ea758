/*
 * Serves as a visitor's entry screen. On creation it logs the stored child account into the
 * signalling engine with a token valid for an hour, and it offers a room-name field backed by a
 * history list kept through PrefsUtil. Joining adds the typed name to the history if it is new,
 * saves the history and opens VisitorActivity with role 2 and the name as extras. The options menu
 * leads to SettingsActivity. The history is reloaded in onResume, and the login is ended in
 * onDestroy.
 */
package mivovik.openlive.ui;

import gallara.core.AgoraApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.PrefsUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Preference;

import gallara.util.NetworkUtil;
import gallara.util.TokenBuilder;

import io.agora.AgoraAPIOnlySignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class VisitorLoginActivity extends BaseActivity
{

    public static final String TAG ="ui.MainActivity>>";
    HistoryAdapter mAdapter = new HistoryAdapter();
    private ListView mListView;
    private EditText mEditText;
    private List<String> mList=new ArrayList<String>();
    Context context;
    private void doLogin(String uid)
    {
        // Nothing is attempted while no signalling engine has been obtained from the application.
        if (loginEngine != null) {

            if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {

                ToastUtil.showCenterToast(VisitorLoginActivity.this, getString(R.string.err_net));
                finish();

            }
            // Seconds since the epoch plus 3600; a clock at 1,000,000 s gives an expiry of
            // 1,003,600.
            long timeStamp = ((long) (new Date().getTime() / 1000)) + 3600;// 1 hours later expire.
            // The token is built for the same account that is logged in below, and TokenBuilder
            // puts this expiry into both the token text and its signed input.
            String token = TokenBuilder.buildToken("YOUR_AGORA_APP_ID", "YOUR_AGORA_APP_CERTIFICATE",uid, timeStamp);
            if (loginEngine != null)
                loginEngine.login("YOUR_AGORA_APP_ID", uid, token, 0, "");

        }
    }
    @Override
    protected void initUIandEvent() {

        EditText et = (EditText) findViewById(R.id.room_name);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // An empty name disables the join button, and any edit hides the history list
                // until onResume shows it again.
                boolean isEmpty = s.toString().isEmpty();

                findViewById(R.id.button_join).setEnabled(!isEmpty);
                mListView.setVisibility(View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {


    }

    public void onClick(View view) {

        final EditText et = mEditText;

        // Only an exact match with an existing entry keeps the name from being appended, so names
        // that differ in case or spacing are added as new entries.
        boolean bNew=true;
        for(int i=0;i<mList.size();i++)
        {
            String oldName=mList.get(i);
            String newName=et.getText().toString();
            if(Objects.equals(newName,oldName))
                bNew=false;
        }
        if(bNew)
        {
            mList.add(mEditText.getText().toString());
        }
        // The whole list is saved each time, even when nothing was added; context was set in
        // onCreate.
        PrefsUtil.saveHistory(context,mList);
        forwardToLiveRoom(2);
    }


    public void forwardToLiveRoom(int iRole)
    {
        final EditText et = mEditText;

        // The room name is read from the field again here; VisitorActivity receives it under
        // ecHANEL and the role under C_Role.
        String  strChanelId=et.getText().toString();

        Intent i = new Intent(this, VisitorActivity.class);
        i.putExtra("C_Role", iRole);
        i.putExtra("ecHANEL", strChanelId);
        startActivity(i);
    }
    public void forwardToSettings()
    {
        Intent i = new Intent(this, SettingsActivity.class);

        startActivity(i);
    }


    //////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here; any other item goes to the superclass.
        switch (id) {
            case R.id.action_settings:
                forwardToSettings();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /////////////////////////////////////////////////////////////////
    private AgoraAPIOnlySignal loginEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // The layout must be set before the lookups below, and the text watcher added later in
            // initUIandEvent uses mListView.
            setContentView(R.layout.activity_visitor_main);
            context=this;
            mListView=findViewById(R.id.lv_history);
            mEditText=findViewById(R.id.room_name);

            // The engine comes from the application object; BaseActivity.onCreate has already
            // started the live thread.
            if(loginEngine==null)
                loginEngine = ((AgoraApplication)getApplication()).getSignalEngine();

            String  account=Preference.childAccount.get();
            doLogin(account);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copying a history name into the field fires the text watcher, which enables join
                // and hides the list.
                mEditText.setText(mList.get(position).toString());

            }
        });

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        mListView.setVisibility(View.VISIBLE);
        // loadHistory refills mList from storage, and the list is shown again here because typing
        // hid it.
        PrefsUtil.loadHistory(context,mList);
        mAdapter.notifyDataSetChanged();
        Log.d(TAG,String.valueOf(mList.size()));
    }
    ///////////////////////////////////////////////////////////////////
    public class  HistoryAdapter   extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view=null;
            if(mList==null) {
                return null;
            }
            // A new row is inflated for each call, and it shows the history name at that position.
            LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=inflater.inflate(R.layout.item_input_history, null);

            TextView tv=(TextView)view.findViewById(R.id.tv_hisitory);
            tv.setText( mList.get(position).toString());

            return view;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The signalling session is ended only after the base class has run deInitUIandEvent.
        loginEngine.logout();
        loginEngine=null;
    }

}
