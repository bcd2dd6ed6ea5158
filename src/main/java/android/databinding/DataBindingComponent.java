package android.databinding;

/** Written as the data binding compiler would for this app: no binding adapter needs an instance. */
public interface DataBindingComponent {
}
