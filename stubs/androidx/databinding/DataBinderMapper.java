/* Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which is not served here:
   the map from a layout to its binding class, which the data binding compiler generates for the app as
   androidx.databinding.DataBinderMapperImpl. */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding of a layout whose root view is given, or null for a layout the app binds no data in. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
