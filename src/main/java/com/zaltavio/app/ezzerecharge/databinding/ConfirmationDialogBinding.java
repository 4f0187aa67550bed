/*
 * Abstract binding that exposes no child views, only the root handed to ViewDataBinding.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ConfirmationDialogBinding extends ViewDataBinding {
    protected ConfirmationDialogBinding(View root) {
        super(root);
    }
}
