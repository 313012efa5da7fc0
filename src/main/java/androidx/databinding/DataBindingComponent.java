package androidx.databinding;

/**
 * The component the data binding plugin normally generates: it hands binding adapters their
 * instances. The app declares no instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
