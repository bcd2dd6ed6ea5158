package android.databinding;

/** Written as the data binding compiler would: DataBindingUtil's mapper, holding the app's one. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalnezo.makefont.DataBinderMapperImpl());
  }
}
