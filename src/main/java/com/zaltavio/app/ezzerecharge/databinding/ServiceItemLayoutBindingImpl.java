/*
 * Finds card_layout on the root view and hands it to the parent; a missing id stores null.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.zaltavio.app.ezzerecharge.R;

public class ServiceItemLayoutBindingImpl extends ServiceItemLayoutBinding {
    public ServiceItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root, root.findViewById(R.id.card_layout));
    }
}
