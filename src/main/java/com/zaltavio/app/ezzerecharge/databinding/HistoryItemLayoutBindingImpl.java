/*
 * Fills the history row binding by looking up all eight views by id on the root, in the parent
 * constructor's order.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.zaltavio.app.ezzerecharge.R;

public class HistoryItemLayoutBindingImpl extends HistoryItemLayoutBinding {
    public HistoryItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // findViewById gives null for an id the layout lacks, and that null lands in the final
        // field.
        super(root, root.findViewById(R.id.date), root.findViewById(R.id.history_amount),
                root.findViewById(R.id.history_balance), root.findViewById(R.id.history_cost),
                root.findViewById(R.id.history_number), root.findViewById(R.id.history_status),
                root.findViewById(R.id.history_trxID), root.findViewById(R.id.service_image));
    }
}
