package androidx.databinding;

// The app's merged mapper, which DataBindingUtil instantiates by this name: it joins the app's own mapper
// (and through it the mappers of the data binding libraries it depends on).
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.DataBinderMapperImpl());
    }
}
