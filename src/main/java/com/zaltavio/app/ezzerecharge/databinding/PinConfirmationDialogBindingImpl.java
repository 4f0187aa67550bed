/*
 * Concrete binding that passes just the root view upward; the binding component goes unused.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class PinConfirmationDialogBindingImpl extends PinConfirmationDialogBinding {
    public PinConfirmationDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
