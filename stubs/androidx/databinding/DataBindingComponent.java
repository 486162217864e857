/* Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which is not served here:
   the component handed to bindings (the app declares no binding adapters that need one). */
package androidx.databinding;

public interface DataBindingComponent {
}
