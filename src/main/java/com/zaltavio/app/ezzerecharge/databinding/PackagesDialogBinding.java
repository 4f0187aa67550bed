/*
 * Abstract binding that holds the root view and exposes no child views.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PackagesDialogBinding extends ViewDataBinding {
    protected PackagesDialogBinding(View root) {
        super(root);
    }
}
