/*
 * Adds the app package's data binding mapper to the merged lookup.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zaltavio.app.ezzerecharge.DataBinderMapperImpl());
    }
}
