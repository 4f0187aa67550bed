/*
 * Abstract binding that keeps the root view and exposes no child views.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PinConfirmationDialogBinding extends ViewDataBinding {
    protected PinConfirmationDialogBinding(View root) {
        super(root);
    }
}
