// Stand-in for com.android.databinding:viewbinding (not served by Maven Central); ViewDataBinding implements it.
package android.viewbinding;

public interface ViewBinding {
    android.view.View getRoot();
}
