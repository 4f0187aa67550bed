/*
 * Concrete binding that sends only the root view to its parent and drops the binding component.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class PackagesDialogBindingImpl extends PackagesDialogBinding {
    public PackagesDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
