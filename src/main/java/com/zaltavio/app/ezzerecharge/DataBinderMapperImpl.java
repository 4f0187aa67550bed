/*
 * Maps eight layouts to their binding classes, both by layout resource id and by the tag on each
 * layout's root view. getDataBinder turns a resource id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks that the root view's tag names that same layout, and then
 * builds the matching binding. getLayoutId goes the other way, from a tag string to a resource id.
 * All lookup tables are filled once in static initializers and are only read afterwards. An
 * unknown id or tag gives null or 0, but a known layout whose root has a missing or wrong tag
 * throws.
 */
package com.zaltavio.app.ezzerecharge;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltavio.app.ezzerecharge.databinding.ConfirmationDialogBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.FragmentItemBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.HistoryItemLayoutBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.MenuItemBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.PackagesDialogBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.PaymentHistoryDialogBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.PinConfirmationDialogBindingImpl;
import com.zaltavio.app.ezzerecharge.databinding.ServiceItemLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{

    /**
     * Local layout numbers run from 1 to 8, so 0 can stand for "not one of ours" in the lookup
     * below.
     */
    private static final int LAYOUT_CONFIRMATIONDIALOG = 1;
    private static final int LAYOUT_FRAGMENTITEM = 2;
    private static final int LAYOUT_HISTORYITEMLAYOUT = 3;
    private static final int LAYOUT_MENUITEM = 4;
    private static final int LAYOUT_PACKAGESDIALOG = 5;
    private static final int LAYOUT_PAYMENTHISTORYDIALOG = 6;
    private static final int LAYOUT_PINCONFIRMATIONDIALOG = 7;
    private static final int LAYOUT_SERVICEITEMLAYOUT = 8;
    /**
     * Maps a layout resource id to one of the local constants above; only its static block writes
     * to it.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;
    
    static {
        INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirmation_dialog, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_item, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.history_item_layout, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.packages_dialog, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_history_dialog, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pin_confirmation_dialog, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.service_item_layout, 8);
    }


    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so an id from another module gives 0 and
        // falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is checked only after the layout is known to be ours, so views from other
            // layouts never reach this throw.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: R.layout.menu_item looks up to 4, which selects LAYOUT_MENUITEM, and that
            // case needs the tag "layout/menu_item_0".
            switch (localizedLayoutId) {
                case  LAYOUT_CONFIRMATIONDIALOG:{
                    // The string is the receiver of equals, so a tag that is not a String, or a
                    // different string, simply fails the match and throws below.
                    if ("layout/confirmation_dialog_0".equals(tag)) {
                        return new ConfirmationDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for confirmation_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTITEM:{
                    if ("layout/fragment_item_0".equals(tag)) {
                        return new FragmentItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_item is invalid. Received: " + tag);
                }
                case  LAYOUT_HISTORYITEMLAYOUT:{
                    if ("layout/history_item_layout_0".equals(tag)) {
                        return new HistoryItemLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for history_item_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_MENUITEM:{
                    if ("layout/menu_item_0".equals(tag)) {
                        return new MenuItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for menu_item is invalid. Received: " + tag);
                }
                case  LAYOUT_PACKAGESDIALOG:{
                    if ("layout/packages_dialog_0".equals(tag)) {
                        return new PackagesDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for packages_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_PAYMENTHISTORYDIALOG:{
                    if ("layout/payment_history_dialog_0".equals(tag)) {
                        return new PaymentHistoryDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for payment_history_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_PINCONFIRMATIONDIALOG:{
                    if ("layout/pin_confirmation_dialog_0".equals(tag)) {
                        return new PinConfirmationDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for pin_confirmation_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_SERVICEITEMLAYOUT:{
                    if ("layout/service_item_layout_0".equals(tag)) {
                        return new ServiceItemLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for service_item_layout is invalid. Received: " + tag);
                }
            }
        }
        // Returning null rather than throwing lets the data binding runtime try the other mappers
        // listed by collectDependencies.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array yields null before any lookup, so views[0] below is always
        // present.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root's tag is checked, and the result is null even when it passes,
            // because no case here builds a binding from several roots.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    
    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0 before the map lookup.
        if (tag == null) {
            return 0;
        }
        // Example: "layout/menu_item_0" yields R.layout.menu_item; any other string gets null from
        // the map and is returned as 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null?0:tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a missing key, so 0 gives "_all" and every other id
        // gives null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list holds one entry, the base-adapters library mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * The nested holder runs its static block only when sKeys is first read, so this map is built
     * only the first time convertBrIdToString is called.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    /**
     * Holds the same eight layouts as INTERNAL_LAYOUT_ID_LOOKUP, keyed by root tag, and is built
     * the first time getLayoutId reads it.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

        static {
            sKeys.put("layout/confirmation_dialog_0", R.layout.confirmation_dialog);
            sKeys.put("layout/fragment_item_0", R.layout.fragment_item);
            sKeys.put("layout/history_item_layout_0", R.layout.history_item_layout);
            sKeys.put("layout/menu_item_0", R.layout.menu_item);
            sKeys.put("layout/packages_dialog_0", R.layout.packages_dialog);
            sKeys.put("layout/payment_history_dialog_0", R.layout.payment_history_dialog);
            sKeys.put("layout/pin_confirmation_dialog_0", R.layout.pin_confirmation_dialog);
            sKeys.put("layout/service_item_layout_0", R.layout.service_item_layout);
        }
    }
}
