package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil creates: it merges this app's layouts with those of the
 * libraries that the app's mapper names.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.valsaro.services.DataBinderMapperImpl());
  }
}
