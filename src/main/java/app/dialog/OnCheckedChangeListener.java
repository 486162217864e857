package app.dialog;

import android.view.View;

/*
* 选择监听
* */
public interface OnCheckedChangeListener {
    //实现选择与取消
    void onCheckedChanged(View buttonView, boolean isChecked);
}
