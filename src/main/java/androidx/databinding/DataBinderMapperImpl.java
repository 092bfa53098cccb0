package androidx.databinding;

// The mapper DataBindingUtil loads by this name (written by the data-binding compiler in an Android build):
// it hands the app's layouts to the app's own mapper.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new sb.exalla.DataBinderMapperImpl());
  }
}
