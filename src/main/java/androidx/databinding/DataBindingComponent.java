package androidx.databinding;

/**
 * The component that the data binding library hands to the app's bindings. The app binds through
 * static adapters only, so it asks nothing of a component.
 */
public interface DataBindingComponent {
}
