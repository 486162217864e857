package androidx.databinding;

import android.view.View;

import app.diary.view.MemoItemBinding;
import app.diary.view.MemoPreviewBinding;

import calendar.agenda.calendarplanner.agendaplanner.R;

/**
 * The app's layouts with data bindings and their binding classes, as the data binding compiler
 * writes them; DataBindingUtil finds this class by name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.adapter_memo_grid) {
            return new MemoItemBinding(component, view);
        }
        if (layoutId == R.layout.adapter_memo_list) {
            return new MemoPreviewBinding(component, view);
        }
        return null;
    }
}
