package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorberio.libbase.R;
import com.lorberio.libbase.ui.view.MaxHeightRecyclerView;

import app.recycler.ViewHelperHolder;

import intent.DensityUtils;
import intent.SdkVersionCheck;
import intent.ViewUtils;

import java.util.List;
import java.util.Locale;

public abstract class DialogHelper {

    // 安全关闭 Dialog
    public static void dismissSafely(Activity activity, Dialog dialog) {
        // Any exception from a window already detached is swallowed, so calling this twice or
        // after the activity is gone is harmless.
        try {
            if (isDialogShowing(activity, dialog)) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    // 关闭导航栏强制对比度
    public static void applyNavBarContrast(Window window) {
        try {
            if (SdkVersionCheck.supportsNavBarContrast() && window != null) {
                window.setNavigationBarContrastEnforced(false);
                // Runs only when the SDK supports the contrast flag and the window is non-null;
                // failures are ignored so styling never blocks showing the dialog.
                WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(true);
            }
        } catch (Exception ignored) {
        }
    }

    // 判断 Dialog 是否正在显示
    public static boolean isDialogShowing(Activity activity, Dialog dialog) {
        try {
            // A finishing or destroyed activity counts as not showing, so callers never touch a
            // dialog whose window is going away; null activity or dialog also gives false.
            return activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null && dialog.isShowing();
        } catch (Exception ignored) {
        }
        return false;
    }

    // 获取 DialogBuilder 构造器
    public static DialogBuilder builder(Activity activity) {
        // Wires every id from the shared library layout set, so a custom layout only needs to
        // reuse those ids; an id missing from the layout is handled by the holder lookups.
        return new DialogBuilder(activity)
                .setTitleId(R.id.dialog_title)
                .setDescId(R.id.dialog_desc)
                .setEditId(R.id.dialog_edit)
                .setEditCountId(R.id.dialog_edit_count)
                .setEditLimitId(R.id.dialog_edit_limit)
                .setPicId(R.id.dialog_pic)
                .setConfirmId(R.id.dialog_confirm)
                .setCancelId(R.id.dialog_cancel)
                .setCloseId(R.id.dialog_close)
                .setProgressBarId(R.id.dialog_progressbar)
                .setProgressTextId(R.id.dialog_progress_text)
                .setRecyclerViewId(R.id.dialog_recyclerview)
                .setSwitchId(R.id.dialog_switch)
                .setContentId(R.id.dialog_item_content)
                .setIconId(R.id.dialog_item_icon)
                .setItemTitleId(R.id.dialog_item_title)
                .setItemDescId(R.id.dialog_item_desc)
                .setCheckId(R.id.dialog_item_check)
                .setCoverId(R.id.dialog_item_cover)
                .setMoreId(R.id.dialog_item_more);
    }

    // 构建AlertDialog
    public static class DialogBuilder {
        //Dialog Id
        public int titleId;
        public int descId;
        public int editId;
        public int imageId;
        public int editCountId;
        public int editLimitId;
        public int picId;
        public int confirmId;
        public int cancelId;
        public int closeId;
        public int progressBarId;
        public int progressTextId;
        public int recyclerViewId;
        public int switchId;
        public int contentId;
        public int iconId;
        public int itemTitleId;
        public int itemDescId;
        public int checkId;
        public int coverId;
        public int moreId;

        //Dialog style
        public boolean navBarContrast = true;
        public boolean heightFromRatio;
        public float previewRatio;
        public boolean cancelableOnTouchOutside = true;
        public boolean cancelable = true;
        public boolean closeEnabled;
        public boolean progressEnabled;
        public boolean dismissOnAction = true;
        public float dimAmount;
        public boolean dimBehind = true;
        public boolean confirmHighlight;

        //Dialog ColorId and text
        public CharSequence title;
        public CharSequence desc;
        public CharSequence editHint;
        public CharSequence inputText;
        public CharSequence limitText;
        public CharSequence confirmText;
        public CharSequence cancelText;
        public CharSequence progressText;
        public int titleColor;
        public int descColor;
        public int editHintColor;
        public int inputColor;
        public int limitColor;
        public int confirmColor;
        public int cancelColor;
        public int progressTextColor;
        public String counterFormat = "%1$02d/%2$02d";
        public int maxLength = -1;
        public boolean editLimitLive;

        //Dialog Adapter
        public SelectableAdapter adapter;
        public Drawable iconDrawable;
        public List items;
        public boolean checkable;
        public int itemLayoutId;

        public int[] clickableIds;
        public View view;
        public DialogFactory factory;
        public DialogInterface.OnKeyListener keyListener;
        public DialogListener listener;
        public View.OnClickListener clickListener;

        public Activity activity;
        public int layoutId;
        public int gravity;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public DialogBuilder setFactory(DialogFactory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Returns null when the activity is finishing or destroyed, when no view or layout is
         * given, or when any step throws; callers must check for null.
         */
        public AppCompatDialog create2() {
            try {
                //先判断 Activity 状态
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // An explicitly set view wins over layoutId; inflating with a null parent
                    // means layout params in the root of the layout are not applied.
                    if (view == null && layoutId != 0) {
                        view = LayoutInflater.from(activity).inflate(layoutId, null);
                    }
                    if (view == null) {
                        return null;
                    }

                    AppCompatDialog dialog = null;
                    if (factory != null) {
                        dialog = factory.createDialog(activity, view, gravity);
                    }

                    // The factory may return null, in which case a plain AlertDialog is built;
                    // gravity 0 leaves the default placement.
                    if (dialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setView(view);
                        dialog = builder.create();
                        if (gravity != 0) {
                            dialog.getWindow().setGravity(gravity);
                        }
                    }

                    ViewHelperHolder helper = new ViewHelperHolder(view);
                    AppCompatDialog finalDialog = dialog;

                    // Set before show so a dismiss during show or binding still reaches the
                    // listener.
                    dialog.setOnDismissListener(dialogInterface -> {
                        onDismiss(finalDialog, helper, dialogInterface);
                    });

                    // Posted by the dialog once it is on screen, so it comes after onCreated.
                    dialog.setOnShowListener(dialogInterface -> {
                        if (listener != null) {
                            listener.onShow(finalDialog, helper);
                        }
                    });

                    // Shown before the window is sized, since window attributes set here override
                    // what the dialog applies while showing.
                    finalDialog.show();

                    Window window = finalDialog.getWindow();
                    if (window != null) {
                        if (navBarContrast) {
                            applyNavBarContrast(window);
                        }
                        window.setBackgroundDrawableResource(android.R.color.transparent);

                        try {
                            WindowManager.LayoutParams params = window.getAttributes();
                            int screenWidth = DensityUtils.getScreenWidth();
                            int maxWidth = Math.min(DensityUtils.dp2px(480), screenWidth);

                            // 宽度限制
                            params.width = (heightFromRatio || !DensityUtils.isWideScreen(activity)) ? screenWidth : maxWidth;

                            // 高度比例
                            if (this.previewRatio != 0.0f && this.heightFromRatio) {
                                params.height = (int) (DensityUtils.getScreenHeight() * this.previewRatio);
                            }
                            window.setAttributes(params);
                        } catch (Exception ignored) {
                        }

                        try {
                            // Zero or negative keeps the theme's dim; size and dim failures are
                            // each caught apart so one does not skip the other.
                            if (this.dimAmount > 0f) {
                                window.setDimAmount(this.dimAmount);
                            }
                            // Without dim the screen behind the dialog stays as it is.
                            if (!this.dimBehind) {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Binding after show means views are filled while visible; onCreated comes
                    // after so the listener sees bound views and can override them.
                    try {
                        bindViews(dialog, helper);
                    } catch (Exception e) {
                        dismissSafely(activity, finalDialog);
                        throw e;
                    }

                    finalDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
                    finalDialog.setCancelable(cancelable);

                    if (listener != null) {
                        listener.onCreated(finalDialog, helper);
                    }

                    if (keyListener != null) {
                        // Only installed when a key listener exists, because onKey calls it
                        // without a null check.
                        finalDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                            return onKey(finalDialog, dialogInterface, keyCode, event);
                        });
                    }
                    return dialog;
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        // The names below are the ones callers use for the setters above: a string resource for
        // title, message and buttons, the layout, the listener, and show() to build and show.

        public DialogBuilder setTitle(int titleRes) {
            return setTitleColor(titleRes);
        }

        public DialogBuilder setTitleRes(int titleRes) {
            return setTitleColor(titleRes);
        }

        public DialogBuilder withTitleRes(int titleRes) {
            return setTitleColor(titleRes);
        }

        public DialogBuilder setMessage(int messageRes) {
            return setDescColor(messageRes);
        }

        public DialogBuilder setMessage(CharSequence message) {
            return setDesc(message);
        }

        public DialogBuilder setMessageRes(int messageRes) {
            return setDescColor(messageRes);
        }

        public DialogBuilder setContent(int messageRes) {
            return setDescColor(messageRes);
        }

        public DialogBuilder setDescription(int messageRes) {
            return setDescColor(messageRes);
        }

        public DialogBuilder setPositiveText(int textRes) {
            return setConfirmColor(textRes);
        }

        public DialogBuilder setPositiveText(CharSequence text) {
            return setConfirmText(text);
        }

        public DialogBuilder setPositiveButton(int textRes) {
            return setConfirmColor(textRes);
        }

        public DialogBuilder setPositiveButton(CharSequence text) {
            return setConfirmText(text);
        }

        public DialogBuilder setPositiveRes(int textRes) {
            return setConfirmColor(textRes);
        }

        public DialogBuilder setConfirm(int textRes) {
            return setConfirmColor(textRes);
        }

        public DialogBuilder setNegativeText(int textRes) {
            return setCancelColor(textRes);
        }

        public DialogBuilder setNegativeText(CharSequence text) {
            return setCancelText(text);
        }

        public DialogBuilder setNegativeButton(int textRes) {
            return setCancelColor(textRes);
        }

        public DialogBuilder setNegativeButton(CharSequence text) {
            return setCancelText(text);
        }

        public DialogBuilder setNegativeRes(int textRes) {
            return setCancelColor(textRes);
        }

        public DialogBuilder setCancel(int textRes) {
            return setCancelColor(textRes);
        }

        public DialogBuilder setLayout(int layoutId) {
            return setLayoutId(layoutId);
        }

        public DialogBuilder setLayoutRes(int layoutId) {
            return setLayoutId(layoutId);
        }

        public DialogBuilder setContentLayout(int layoutId) {
            return setLayoutId(layoutId);
        }

        public DialogBuilder setView(View view) {
            return setView2(view);
        }

        public DialogBuilder setDialogListener(DialogListener listener) {
            return setListener(listener);
        }

        public DialogBuilder setCallback(DialogListener listener) {
            return setListener(listener);
        }

        public DialogBuilder setGravity(int gravity) {
            return setGravity2(gravity);
        }

        public DialogBuilder setDimBehind(boolean dimBehind) {
            this.dimBehind = dimBehind;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancelableOnTouchOutside) {
            return setCancelableOnTouchOutside(cancelableOnTouchOutside);
        }

        /** Builds and shows the dialog; null when it cannot be shown (see create2). */
        public AppCompatDialog show() {
            return create2();
        }

        public AppCompatDialog create() {
            return create2();
        }

        public AppCompatDialog build() {
            return create2();
        }

        public DialogBuilder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public DialogBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public DialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public DialogBuilder setCancelId(int cancelId) {
            this.cancelId = cancelId;
            return this;
        }

        public DialogBuilder setCloseEnabled(boolean closeEnabled) {
            this.closeEnabled = closeEnabled;
            return this;
        }

        public DialogBuilder setCloseId(int closeId) {
            this.closeId = closeId;
            return this;
        }

        /** Shows the confirm button in the warning colour (for a step that removes data). */
        public DialogBuilder setConfirmHighlight(boolean confirmHighlight) {
            this.confirmHighlight = confirmHighlight;
            return this;
        }

        public DialogBuilder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public DialogBuilder setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public DialogBuilder setConfirmId(int confirmId) {
            this.confirmId = confirmId;
            return this;
        }

        public DialogBuilder setDescColor(int descColor) {
            this.descColor = descColor;
            return this;
        }

        public DialogBuilder setDesc(CharSequence desc) {
            this.desc = desc;
            return this;
        }

        public DialogBuilder setDescId(int descId) {
            this.descId = descId;
            return this;
        }

        public DialogBuilder setDismissOnAction(boolean dismissOnAction) {
            this.dismissOnAction = dismissOnAction;
            return this;
        }

        public DialogBuilder setCounterFormat(String format) {
            this.counterFormat = format;
            return this;
        }

        public DialogBuilder setEditCountId(int editCountId) {
            this.editCountId = editCountId;
            return this;
        }

        public DialogBuilder setInputColor(int inputColor) {
            this.inputColor = inputColor;
            return this;
        }

        public DialogBuilder setInputText(CharSequence inputText) {
            this.inputText = inputText;
            return this;
        }

        public DialogBuilder setEditLimitLive(boolean editLimitLive) {
            this.editLimitLive = editLimitLive;
            return this;
        }

        public DialogBuilder setLimitText(CharSequence limitText) {
            this.limitText = limitText;
            return this;
        }

        public DialogBuilder setLimitColor(int limitColor) {
            this.limitColor = limitColor;
            return this;
        }

        public DialogBuilder setEditLimitId(int editLimitId) {
            this.editLimitId = editLimitId;
            return this;
        }

        public DialogBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public DialogBuilder setEditHint(CharSequence editHint) {
            this.editHint = editHint;
            return this;
        }

        public DialogBuilder setEditId(int editId) {
            this.editId = editId;
            return this;
        }

        public DialogBuilder setGravity2(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogBuilder setAdapter(SelectableAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                adapter.setBuilder(this);
            }
            return this;
        }

        public DialogBuilder setCheckId(int checkId) {
            this.checkId = checkId;
            return this;
        }

        public DialogBuilder setContentId(int contentId) {
            this.contentId = contentId;
            return this;
        }

        public DialogBuilder setCoverId(int coverId) {
            this.coverId = coverId;
            return this;
        }

        public DialogBuilder setItemDescId(int itemDescId) {
            this.itemDescId = itemDescId;
            return this;
        }

        public DialogBuilder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public DialogBuilder setItemLayoutId(int itemLayoutId) {
            this.itemLayoutId = itemLayoutId;
            return this;
        }

        public DialogBuilder setItems(List items) {
            this.items = items;
            return this;
        }

        public SelectableAdapter getAdapter() {
            return adapter;
        }

        public DialogBuilder setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        public DialogBuilder setMoreId(int moreId) {
            this.moreId = moreId;
            return this;
        }

        public int getCheckId() {
            return checkId;
        }

        public DialogBuilder setItemTitleId(int itemTitleId) {
            this.itemTitleId = itemTitleId;
            return this;
        }

        public int getContentId() {
            return contentId;
        }

        public DialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public int getCoverId() {
            return coverId;
        }

        public DialogBuilder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public int getItemDescId() {
            return itemDescId;
        }

        public DialogBuilder setView2(View view) {
            this.view = view;
            return this;
        }

        public int getIconId() {
            return iconId;
        }

        public DialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public int getItemLayoutId() {
            return itemLayoutId;
        }

        public DialogBuilder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public int getMoreId() {
            return moreId;
        }

        public DialogBuilder setPicId(int picId) {
            this.picId = picId;
            return this;
        }

        public DialogBuilder setProgressEnabled(boolean progressEnabled) {
            this.progressEnabled = progressEnabled;
            return this;
        }

        public int getItemTitleId() {
            return itemTitleId;
        }

        /**
         * The list and edit box are bound first, then texts; a null text or zero id hides or skips
         * that view through the holder helpers.
         */
        public void bindViews(AppCompatDialog dialog, ViewHelperHolder holder) {
            bindList(dialog, holder);
            bindEditText(dialog, holder);

            // Dialog Title
            holder.setTextResOrGoneAt(titleId, titleColor, title);
            // Dialog Desc
            holder.setTextResOrGoneAt(descId, descColor, desc);
            // Dialog Confirm
            holder.setTextResOrGoneAt(confirmId, confirmColor, confirmText);
            if (confirmHighlight && holder.findView(confirmId) instanceof TextView) {
                ((TextView) holder.findView(confirmId)).setTextColor(0xFFE53935);
            }
            // Dialog Cancel
            holder.setTextResOrGoneAt(cancelId, cancelColor, cancelText);
            // Dialog Progress
            holder.setTextResOrGoneAt(progressTextId, progressTextColor, progressText);

            // Dialog Close
            holder.setFocusableAt(closeId, closeEnabled);
            // Dialog Progress
            holder.setFocusableAt(progressBarId, progressEnabled);

            // Dialog Pic
            holder.setImageResourceAt(picId, imageId);
            // Dialog Click Listener
            holder.setClickListenerForIds(view -> onButtonClick(dialog, holder, view), confirmId, cancelId, closeId, picId);

            // Extra click ids go to clickListener directly and never trigger the auto-dismiss of
            // onButtonClick.
            holder.setClickListenerForIds(clickListener, clickableIds);
        }


        public DialogBuilder setProgressTextColor(int progressTextColor) {
            this.progressTextColor = progressTextColor;
            return this;
        }

        public final void bindEditText(AppCompatDialog dialog, ViewHelperHolder holder) {
            holder.setTextKeepVisibleAt(editId, editHintColor, editHint);
            holder.moveCursorToEndAt(editId);
            holder.setHintAt(editId, inputColor, inputText);
            holder.setTextResOrGoneAt(editLimitId, limitColor, limitText);

            EditText edit = (EditText) holder.findView(editId);

            // A negative maxLength turns off the filter, counter and limit views; zero is a real
            // limit that blocks all input.
            if (maxLength >= 0) {
                edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                String currentText = holder.getTextAt(editId);
                int len = currentText != null ? currentText.length() : 0;

                // counterFormat gets the current length then the maximum, e.g. 3 of 20 shows 03/20
                // with the default format.
                holder.setTextOrGoneAt(editCountId, String.format(Locale.getDefault(), counterFormat, len, maxLength));

                boolean isLimitReached = currentText != null && currentText.length() >= maxLength;
                // In live mode the limit view is shown or hidden; otherwise it stays and only its
                // focusable state follows the limit.
                if (editLimitLive) {
                    holder.setVisibleAt(editLimitId, isLimitReached);
                } else {
                    holder.setFocusableAt(editLimitId, isLimitReached);
                }

                holder.setVisibleAt(editCountId, true);

                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Reached means length at or above maxLength; the filter keeps input from
                        // going past it, so equality is the usual case.
                        boolean reached = s != null && s.length() >= maxLength;

                        if (editLimitLive) {
                            holder.setVisibleAt(editLimitId, reached);
                        } else {
                            holder.setFocusableAt(editLimitId, reached);
                        }

                        holder.setTextOrGoneAt(editCountId, String.format(Locale.getDefault(), counterFormat, s != null ? s.length() : 0, maxLength));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                holder.setVisibleAt(editCountId, false);
                holder.setVisibleAt(editLimitId, false);
            }
        }

        public DialogBuilder setProgressText(CharSequence progressText) {
            this.progressText = progressText;
            return this;
        }

        public final void bindList(AppCompatDialog dialog, ViewHelperHolder holder) {
            // With no recycler view in the layout the list and switch are skipped entirely.
            MaxHeightRecyclerView recyclerView = (MaxHeightRecyclerView) holder.findView(recyclerViewId);

            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.setItemClickListener((listItem, position) -> {
                        this.onItemClick(dialog, (ListItem) listItem, position);
                    });
                    recyclerView.setAdapter(adapter);
                }

                boolean isChecked = false;
                // items is read even without an adapter, so a layout with a recycler view needs a
                // non-null items list of ListItem or this throws.
                for (Object obj : items) {
                    if (((ListItem) obj).isChecked()) {
                        isChecked = true;
                        break;
                    }
                }

                if (holder.findView(switchId) != null) {
                    // The switch starts on only if some item is checked; when off the list is
                    // dimmed to half alpha and touches are intercepted.
                    holder.setAlpha(recyclerView, isChecked ? 1.0f : 0.5f);
                    recyclerView.setIntercept(!isChecked);

                    holder.setCheckedAt(switchId, isChecked);
                    holder.setOnCheckedChangeListenerAt(switchId, (compoundButton, checked) -> {
                        this.onSwitchChanged(holder, recyclerView, dialog, compoundButton, checked);
                    });
                }
            }
        }

        public DialogBuilder setProgressTextId(int progressTextId) {
            this.progressTextId = progressTextId;
            return this;
        }

        public boolean isCheckable() {
            return checkable;
        }

        public DialogBuilder setProgressBarId(int progressBarId) {
            this.progressBarId = progressBarId;
            return this;
        }

        /**
         * buttonType is 0 confirm, 1 cancel, 2 close, 3 picture; the keyboard is hidden and the
         * dialog dismissed even with no listener.
         */
        public final void onButtonClick(AppCompatDialog dialog, ViewHelperHolder holder, View view) {
            if (listener != null) {
                if (confirmId == view.getId()) {
                    listener.onButtonClick(dialog, holder, 0);
                } else if (cancelId == view.getId()) {
                    listener.onButtonClick(dialog, holder, 1);
                } else if (closeId == view.getId()) {
                    listener.onButtonClick(dialog, holder, 2);
                } else if (picId == view.getId()) {
                    listener.onButtonClick(dialog, holder, 3);
                }
            }

            View editView = holder.findView(editId);
            if (editView != null) {
                ViewUtils.hideKeyboard(editView);
            }

            if (dismissOnAction) {
                dismissSafely(activity, dialog);
            }
        }

        public DialogBuilder setRecyclerViewId(int recyclerViewId) {
            this.recyclerViewId = recyclerViewId;
            return this;
        }

        /**
         * Item clicks reuse onSwitchChanged with the item, while the master switch passes a null
         * item, so listeners can tell them apart.
         */
        public final void onItemClick(AppCompatDialog dialog, ListItem listItem, int position) {
            DialogListener listener = this.listener;
            if (listener != null) {
                listener.onSwitchChanged(dialog, listItem, listItem.isChecked());
            }
        }

        public DialogBuilder setSwitchId(int switchId) {
            this.switchId = switchId;
            return this;
        }

        public final void onSwitchChanged(ViewHelperHolder holder, MaxHeightRecyclerView recyclerView, AppCompatDialog dialog, CompoundButton compoundButton, boolean isChecked) {
            holder.setAlpha(recyclerView, isChecked ? 1.0f : 0.5f);
            recyclerView.setIntercept(!isChecked);

            DialogListener listener = this.listener;
            if (listener != null) {
                listener.onSwitchChanged(dialog, null, isChecked);
            }
        }

        public final void onDismiss(AppCompatDialog dialog, ViewHelperHolder helper, DialogInterface dialogInterface) {
            if (listener != null) {
                this.listener.onDismiss(dialog, helper);
            }
        }

        public final boolean onKey(AppCompatDialog dialog, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // A key consumed by the listener also dismisses the dialog.
            boolean consumed = keyListener.onKey(dialogInterface, keyCode, event);
            if (consumed) {
                dismissSafely(activity, dialog);
            }
            return consumed;
        }
    }

    public static abstract class DialogFactory {
        public abstract AppCompatDialog createDialog(Activity activity, View view, int gravity);
    }

    public static abstract class DialogListener {
        public void onDismiss(AppCompatDialog dialog, ViewHelperHolder holder) {}

        public void onCreated(AppCompatDialog dialog, ViewHelperHolder holder) {}

        public void onShow(AppCompatDialog dialog, ViewHelperHolder holder) {}

        // buttonType: 0 确认, 1 取消, 2 关闭, 3 图片
        public void onButtonClick(AppCompatDialog dialog, ViewHelperHolder holder, int buttonType) {}

        public void onSwitchChanged(AppCompatDialog dialog, ListItem item, boolean isChecked) {}
    }
}
