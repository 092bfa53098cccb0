package androidx.databinding;

// The binding-component interface the data-binding compiler writes for an app: it lists getters for the
// instance (non-static) binding adapters; this app's only adapter (BindAdapters.cep) is static, so it is empty.
public interface DataBindingComponent {
}
