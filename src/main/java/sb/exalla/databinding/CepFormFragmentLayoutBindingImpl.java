/*
 * Concrete binding that turns the inflated view tree into the parent's view fields and runs one
 * binding step. mapBindings fills a 21-slot array using sViewsWithIds, and the private constructor
 * casts each slot to the parent's field type, then clears tags and marks the binding dirty.
 * executeBindings does only one thing, a call to BindAdapters.cep on cepInput with true, gated on
 * dirty bit 0x1. invalidateAll sets that bit and requests a rebind, and reads and clears of
 * mDirtyFlags happen inside synchronized(this).
 */
package sb.exalla.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import sb.exalla.R;

public class CepFormFragmentLayoutBindingImpl extends CepFormFragmentLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        
        // Maps each view id to its index in the bindings array. Indexes 0 and 1, the root
        // FrameLayout and cepInput, are not listed here; the constructor reads them from the array
        // and clears their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textView22, 2);
        sViewsWithIds.put(R.id.textInputLayout6, 3);
        sViewsWithIds.put(R.id.continuar_btn, 4);
        sViewsWithIds.put(R.id.progress_bar, 5);
        sViewsWithIds.put(R.id.pesquisa_cep_container, 6);
        sViewsWithIds.put(R.id.textView59, 7);
        sViewsWithIds.put(R.id.textInputLayout28, 8);
        sViewsWithIds.put(R.id.logradouro_input, 9);
        sViewsWithIds.put(R.id.progress_bar_busca_cep, 10);
        sViewsWithIds.put(R.id.lista_logradouro, 11);
        sViewsWithIds.put(R.id.textInputLayout31, 12);
        sViewsWithIds.put(R.id.uf_input, 13);
        sViewsWithIds.put(R.id.textInputLayout29, 14);
        sViewsWithIds.put(R.id.cidade_input, 15);
        sViewsWithIds.put(R.id.nenhum_cep, 16);
        sViewsWithIds.put(R.id.buscar_cep_btn, 17);
        sViewsWithIds.put(R.id.sem_cep, 18);
        sViewsWithIds.put(R.id.progress_animation, 19);
        sViewsWithIds.put(R.id.center_progress_bar, 20);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public CepFormFragmentLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array size: indexes run from 0 for the root to 20 for center_progress_bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private CepFormFragmentLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable fields are watched, which agrees with
        // onFieldChange returning false. Each cast index must agree with sViewsWithIds; for
        // example, buscar_cep_btn is put at 17 and bindings[17] becomes buscarCepBtn.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.ProgressBar) bindings[20]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[15]
            , (android.widget.Button) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (android.widget.TextView) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[13]
            );
        this.cepInput.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so later bind calls on the same view can find it;
        // invalidateAll then schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists, so invalidation replaces the flags outright instead of
                // OR-ing.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and then cleared under the lock, so an invalidate that arrives
            // during executeBindings sets the bit again for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            sb.exalla.view.adapters.BindAdapters.cep(this.cepInput, true);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
