/*
 * Abstract binding for a history row that exposes seven text views and one image view as public
 * final fields. The subclass looks each view up and passes it in, so the fields are set once and
 * never change.
 */
package com.zaltavio.app.ezzerecharge.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class HistoryItemLayoutBinding extends ViewDataBinding {
    public final TextView date;
    public final TextView historyAmount;
    public final TextView historyBalance;
    public final TextView historyCost;
    public final TextView historyNumber;
    public final TextView historyStatus;
    public final TextView historyTrxID;
    public final ImageView serviceImage;

    /**
     * Because every field is final, each view must be supplied here in this order; a view missing
     * from the layout arrives as null and stays null.
     */
    protected HistoryItemLayoutBinding(View root, TextView date, TextView historyAmount, TextView historyBalance,
            TextView historyCost, TextView historyNumber, TextView historyStatus, TextView historyTrxID,
            ImageView serviceImage) {
        super(root);
        this.date = date;
        this.historyAmount = historyAmount;
        this.historyBalance = historyBalance;
        this.historyCost = historyCost;
        this.historyNumber = historyNumber;
        this.historyStatus = historyStatus;
        this.historyTrxID = historyTrxID;
        this.serviceImage = serviceImage;
    }
}
