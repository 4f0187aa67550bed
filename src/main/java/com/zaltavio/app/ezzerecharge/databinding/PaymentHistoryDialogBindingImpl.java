/*
 * Concrete binding that forwards the root view to its parent and leaves the binding component
 * unused.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class PaymentHistoryDialogBindingImpl extends PaymentHistoryDialogBinding {
    public PaymentHistoryDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
