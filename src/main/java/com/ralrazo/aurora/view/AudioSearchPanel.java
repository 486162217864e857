package com.ralrazo.aurora.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ListItem;
import app.dialog.SelectableAdapter;
import app.recycler.ViewHelperHolder;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.activity.AudioSelectActivity;
import com.ralrazo.aurora.utils.DialogUtils;

import java.util.List;

/**
 * Search result list shown over AudioSelectActivity. The adapter is created when setActivity is
 * called, not in the constructor.
 */
public class AudioSearchPanel extends ConstraintLayout {
    public AudioSearchPanel(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioSearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioSearchPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public AudioSelectActivity activity;
    public SelectableAdapter adapter;
    public RecyclerView searchList;
    public ViewHelperHolder searchHelper;

    private void initView(Context context, AttributeSet attrs){
        View view = View.inflate(context, R.layout.layout_search_panel, this);
        // Consume clicks so they don't reach the views below the panel
        view.setOnClickListener(v -> {

        });
        searchHelper = new ViewHelperHolder(view);
        searchList = view.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(context));
        searchList.setNestedScrollingEnabled(false);
        // When called from a constructor, adapter is still null here, so the list starts without
        // items and the click listener below is skipped. setActivity installs the real adapter.
        searchList.setAdapter(adapter);
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including the start of a drag, hides the soft keyboard.
                hideKeyboard();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        if (adapter != null){
            adapter.setItemClickListener(activity);
        }
    }

    public void setTvSearchNumHint(int num){

    }

    /**
     * Does nothing unless an activity is set and one of its views has focus.
     */
    public void hideKeyboard(){
        if (activity != null){
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    // HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
                    manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void onShow(){

    }

    /**
     * The adapter is built only on the first call. Later calls reuse it and only point its click
     * listener at the new activity.
     */
    public void setActivity(AudioSelectActivity activity) {
        this.activity = activity;
        if (adapter == null){
            adapter = DialogUtils.createListBuilder(activity).getAdapter();
        }
        if (adapter != null){
            adapter.setItemClickListener(activity);
        }
        if (searchList != null){
            searchList.setAdapter(adapter);
        }
    }

    /**
     * Does nothing until setActivity has produced an adapter. A null or empty list clears the
     * items and hides both the list and tv_search_num. A non-empty list shows the list but leaves
     * tv_search_num as it was.
     */
    public void setDataList(List<ListItem> data) {
        if (searchHelper != null && adapter != null){
            if (data == null || data.size() == 0){
                adapter.setItems(null);
                searchHelper.setVisibleAt(R.id.search_list, false);
                searchHelper.setVisibleAt(R.id.tv_search_num, false);
            }else {
                adapter.setItems(data);
                searchHelper.setVisibleAt(R.id.search_list, true);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
