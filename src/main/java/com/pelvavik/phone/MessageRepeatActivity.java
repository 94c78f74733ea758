/*
 * Lets the user pick a repeat option from eight fixed entries, the seven weekdays from Sunday and
 * a final never, and hands the choice back to the caller as the activity result.
 */
package com.pelvavik.phone;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.phone.adapter.RepeatAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageRepeatActivity extends BaseActivity implements RepeatAdapter.ItemClickListener {

    TextView title;

    RecyclerView recyclerView;

    RepeatAdapter adapter;

    List<String> datas;

    void initData() {
        title.setText(R.string.repeat);
        datas = new ArrayList<>();
        // Position 0 is Sunday, 6 is Saturday and 7 is never; callers receive these positions in
        // the result.
        datas.add(getString(R.string.Each_Sunday));
        datas.add(getString(R.string.Each_Monday));
        datas.add(getString(R.string.Each_Tuesday));
        datas.add(getString(R.string.Each_Wednesday));
        datas.add(getString(R.string.Each_Thursday));
        datas.add(getString(R.string.Each_Friday));
        datas.add(getString(R.string.Each_Saturday));
        datas.add(getString(R.string.never));
        // The adapter and layout manager are set up only on the first call.
        if (adapter == null) {
            adapter = new RepeatAdapter(context, datas);
            adapter.setOnItemClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
    }

    void onClickBack() {
        onBackPressed();
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        // The result carries both the index as "position" and the shown label as "repeat", and the
        // screen closes at once.
        intent.putExtra("position", position);
        intent.putExtra("repeat", datas.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
