/*
 * Concrete binding that ignores its binding component and forwards just the root view upward.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentItemBindingImpl extends FragmentItemBinding {
    public FragmentItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
