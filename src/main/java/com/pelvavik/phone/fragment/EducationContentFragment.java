/*
 * Lists FileSet items in a RecyclerView through EducationContentAdapter and receives the adapter's
 * play callbacks, while updateList adds items later.
 */
package com.pelvavik.phone.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvavik.phone.adapter.EducationContentAdapter;
import com.qqApi.bean.FileSet;

import java.util.ArrayList;
import java.util.List;

public class EducationContentFragment extends BaseFragment implements EducationContentAdapter.PlayListener {

    RecyclerView recyclerView;

    EducationContentAdapter adapter;

    int viewType;

    private int columnCount = 1;

    public EducationContentAdapter getAdapter() {
        return adapter;
    }

    /**
     * Expects recyclerView to be set already. It starts the adapter with an empty list in a linear
     * layout, and a column-count argument only updates columnCount.
     */
    void setupRecyclerView(){
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
        ArrayList<FileSet> data = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new EducationContentAdapter(getActivity(),data,viewType);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Files passed before setupRecyclerView has created the adapter are dropped, not queued;
     * viewType is stored either way.
     */
    public void updateList(List<FileSet> files, int viewType){
        this.viewType = viewType;
        if(files!=null && adapter != null){
            adapter.addFileSets(files);
        }
    }

}
