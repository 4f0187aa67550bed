/*
 * Concrete binding that passes the root view to its parent and does nothing with the binding
 * component.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ConfirmationDialogBindingImpl extends ConfirmationDialogBinding {
    public ConfirmationDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
