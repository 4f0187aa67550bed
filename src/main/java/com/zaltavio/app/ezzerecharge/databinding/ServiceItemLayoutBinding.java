/*
 * Abstract binding for a service row that exposes its CardView as a final field, set once in the
 * constructor.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class ServiceItemLayoutBinding extends ViewDataBinding {
    public final CardView cardLayout;

    protected ServiceItemLayoutBinding(View root, CardView cardLayout) {
        super(root);
        this.cardLayout = cardLayout;
    }
}
