/*
 * Abstract binding with no child view fields; only the root view is kept.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PaymentHistoryDialogBinding extends ViewDataBinding {
    protected PaymentHistoryDialogBinding(View root) {
        super(root);
    }
}
