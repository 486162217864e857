package com.ralrazo.aurora.view;

import app.dialog.SingleSelectAdapter;
import app.dialog.ListItem;
import app.dialog.SelectableAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.activity.SettingRingtoneAudioActivity;
import com.ralrazo.aurora.utils.DialogUtils;

import intent.ViewUtils;

import java.util.List;

/**
 * Overlay that lists audio search results. Item clicks go to the activity passed to setActivity.
 */
public class SearchPanel extends ConstraintLayout {
    public SettingRingtoneAudioActivity activity;
    public TextView searchNumText;
    public RecyclerView resultList;
    public SelectableAdapter adapter;


    public SearchPanel(Context context) {
        super(context);
        initView(context, null);
    }

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SearchPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.layout_search_panel, this);
        // Consume clicks so they do not reach views underneath the panel
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchNumText = view.findViewById(R.id.tv_search_num);
        resultList = view.findViewById(R.id.search_list);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the list does not hand its scroll to an enclosing scrolling
        // parent.
        resultList.setNestedScrollingEnabled(false);
        // Field initialisers leave adapter null during construction, so no adapter is set here and
        // the guard below is skipped.
        resultList.setAdapter(adapter);
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll state change, including the start of a drag, dismisses the soft
                // keyboard.
                hideKeyboard();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        if (null != adapter) {
            adapter.setItemClickListener(activity);
        }
    }

    /**
     * Does nothing when no activity is set or nothing has focus. The focused view's window token
     * picks the window whose input method is hidden.
     */
    public void hideKeyboard() {
        Activity activity = this.activity;
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }


    public void setTvSearchNumHint(int count) {
    }

    public void clearState() {
    }

    /**
     * The adapter is built only on the first call. Later calls just redirect item clicks to the
     * new activity.
     */
    public void setActivity(SettingRingtoneAudioActivity activity) {
        this.activity = activity;
        if (adapter == null) {
            adapter = DialogUtils.newSingleChoiceBuilder(activity, new SingleSelectAdapter()).setItemLayoutId(R.layout.item_single_choice_audio).getAdapter();
            resultList.setAdapter(adapter);
        }
        if (null != adapter) {
            adapter.setItemClickListener(activity);
        }
    }

    /**
     * Ignored until setActivity has created the adapter.
     */
    public void setDataList(List<ListItem> listItems) {
        if (adapter == null) {
            return;
        }
        // Null and empty both clear the adapter and hide the list and the count text. A non-empty
        // list shows the list but leaves the count text's visibility unchanged.
        if (listItems == null || listItems.size() == 0) {
            adapter.setItems(null);
            ViewUtils.setVisible(resultList, false);
            ViewUtils.setVisible(searchNumText, false);
        } else {
            adapter.setItems(listItems);
            ViewUtils.setVisible(resultList, true);
        }

        adapter.notifyDataSetChanged();
    }


}
