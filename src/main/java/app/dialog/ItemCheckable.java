package app.dialog;

/**
 * 项选择接口
 */
public interface ItemCheckable {

    //设置选择监听
    void setOnCheckedChangeListener(OnCheckedChangeListener listener);

    //设置选择状态
    void setItemChecked(boolean checked);

    //获取当前选择状态
    boolean isItemChecked();
}
