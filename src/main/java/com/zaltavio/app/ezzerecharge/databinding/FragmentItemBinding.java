/*
 * Abstract binding with no view fields; it keeps only the root view.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentItemBinding extends ViewDataBinding {
    protected FragmentItemBinding(View root) {
        super(root);
    }
}
