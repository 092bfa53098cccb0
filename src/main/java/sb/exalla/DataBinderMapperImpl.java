/*
 * Answers the data-binding lookups for one layout: a matching layout id or tag gives that layout's
 * binding or id, and anything else gives null or 0.
 */
package sb.exalla;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sb.exalla.databinding.CepFormFragmentLayoutBindingImpl;

// The app's data-binding mapper: the one layout with a binding class, cep_form_fragment_layout.
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.cep_form_fragment_layout) {
      return new CepFormFragmentLayoutBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Only this exact tag string maps to the layout id; any other tag, null included, gives 0.
    return "layout/cep_form_fragment_layout_0".equals(tag) ? R.layout.cep_form_fragment_layout : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 names the "_all" entry; every other id has no name here.
    return localId == 0 ? "_all" : null;
  }
}
