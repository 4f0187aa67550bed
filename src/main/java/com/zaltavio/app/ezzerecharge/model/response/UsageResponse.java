/*
 * Response bean bundling a list of usage records with received and return totals; nothing here
 * computes the totals from the list.
 */
package com.zaltavio.app.ezzerecharge.model.response;

import com.zaltavio.app.ezzerecharge.model.Usage;

import java.util.ArrayList;

public class UsageResponse {

	private ArrayList<Usage> usages;
	private Integer totalReceived, totalReturn;

	/**
	 * Totals start at zero, while the usage list stays null until setUsages runs.
	 */
	public UsageResponse() {
		totalReceived = 0;
		totalReturn = 0;
	}

	public ArrayList<Usage> getUsages() {
		return usages;
	}

	public void setUsages(ArrayList<Usage> usages) {
		this.usages = usages;
	}

	public Integer getTotalReceived() {
		return totalReceived;
	}

	public void setTotalReceived(Integer totalReceived) {
		this.totalReceived = totalReceived;
	}

	public Integer getTotalReturn() {
		return totalReturn;
	}

	public void setTotalReturn(Integer totalReturn) {
		this.totalReturn = totalReturn;
	}

}
