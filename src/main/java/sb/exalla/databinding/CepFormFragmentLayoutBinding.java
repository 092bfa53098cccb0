/*
 * Abstract data-binding type for the cep_form_fragment_layout resource, with one public final
 * field per view that has an id. The protected constructor fills those fields, and static
 * factories create instances. The non-deprecated inflate and bind overloads pass DataBindingUtil's
 * default component to deprecated overloads. Those overloads do the real work through
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout resource. The concrete
 * subclass in this package maps the inflated views and passes them to the constructor.
 */
package sb.exalla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import sb.exalla.R;

public abstract class CepFormFragmentLayoutBinding extends ViewDataBinding {
  /**
   * Each view field is marked non-null and is assigned exactly once in the constructor, so it
   * never changes after binding.
   */
  @NonNull
  public final ImageButton buscarCepBtn;

  @NonNull
  public final ProgressBar centerProgressBar;

  @NonNull
  public final TextInputEditText cepInput;

  @NonNull
  public final TextInputEditText cidadeInput;

  @NonNull
  public final Button continuarBtn;

  @NonNull
  public final RecyclerView listaLogradouro;

  @NonNull
  public final TextInputEditText logradouroInput;

  @NonNull
  public final TextView nenhumCep;

  @NonNull
  public final CardView pesquisaCepContainer;

  @NonNull
  public final FrameLayout progressAnimation;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarBuscaCep;

  @NonNull
  public final TextView semCep;

  @NonNull
  public final TextInputLayout textInputLayout28;

  @NonNull
  public final TextInputLayout textInputLayout29;

  @NonNull
  public final TextInputLayout textInputLayout31;

  @NonNull
  public final TextInputLayout textInputLayout6;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView59;

  @NonNull
  public final TextInputEditText ufInput;

  /**
   * _localFieldCount is the number of observable fields the subclass watches, and the subclass
   * passes 0. The view arguments come in alphabetical field order and must match the subclass's
   * argument list position by position.
   */
  protected CepFormFragmentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton buscarCepBtn, ProgressBar centerProgressBar, TextInputEditText cepInput,
      TextInputEditText cidadeInput, Button continuarBtn, RecyclerView listaLogradouro,
      TextInputEditText logradouroInput, TextView nenhumCep, CardView pesquisaCepContainer,
      FrameLayout progressAnimation, ProgressBar progressBar, ProgressBar progressBarBuscaCep,
      TextView semCep, TextInputLayout textInputLayout28, TextInputLayout textInputLayout29,
      TextInputLayout textInputLayout31, TextInputLayout textInputLayout6, TextView textView22,
      TextView textView59, TextInputEditText ufInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buscarCepBtn = buscarCepBtn;
    this.centerProgressBar = centerProgressBar;
    this.cepInput = cepInput;
    this.cidadeInput = cidadeInput;
    this.continuarBtn = continuarBtn;
    this.listaLogradouro = listaLogradouro;
    this.logradouroInput = logradouroInput;
    this.nenhumCep = nenhumCep;
    this.pesquisaCepContainer = pesquisaCepContainer;
    this.progressAnimation = progressAnimation;
    this.progressBar = progressBar;
    this.progressBarBuscaCep = progressBarBuscaCep;
    this.semCep = semCep;
    this.textInputLayout28 = textInputLayout28;
    this.textInputLayout29 = textInputLayout29;
    this.textInputLayout31 = textInputLayout31;
    this.textInputLayout6 = textInputLayout6;
    this.textView22 = textView22;
    this.textView59 = textView59;
    this.ufInput = ufInput;
  }

  @NonNull
  public static CepFormFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The process-wide default component is resolved here, so callers that don't use a custom
    // binding component need not fetch one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CepFormFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root when attachToRoot is true; otherwise it only
    // uses root for layout parameters. It returns the binding created for the inflated view.
    return ViewDataBinding.<CepFormFragmentLayoutBinding>inflateInternal(inflater, R.layout.cep_form_fragment_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CepFormFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CepFormFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and no attachment, the inflated root view gets no parent layout parameters,
    // and the caller must attach it.
    return ViewDataBinding.<CepFormFragmentLayoutBinding>inflateInternal(inflater, R.layout.cep_form_fragment_layout, null, false, component);
  }

  public static CepFormFragmentLayoutBinding bind(@NonNull View view) {
    // Uses the default component, so a view inflated elsewhere from this layout can be wrapped
    // without a custom component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CepFormFragmentLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The static bind returns a ViewDataBinding looked up by layout id, so the result is cast to
    // this type; the view must be a root inflated from this layout.
    return (CepFormFragmentLayoutBinding)bind(component, view, R.layout.cep_form_fragment_layout);
  }
}
