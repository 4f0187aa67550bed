/*
 * Mutable response bean carrying four integer balance and payment totals, each exposed through a
 * plain getter and setter with no checks.
 */
package com.zaltavio.app.ezzerecharge.model.response;

public class BalanceReportResponse {

	/**
	 * No constructor sets these, so each getter returns null, not zero, until its setter is
	 * called.
	 */
	private Integer myBalance, childTotalBalance;
	private Integer totalPayment, totalCollection;

	public Integer getMyBalance() {
		return myBalance;
	}

	public void setMyBalance(Integer myBalance) {
		this.myBalance = myBalance;
	}

	public Integer getChildTotalBalance() {
		return childTotalBalance;
	}

	public void setChildTotalBalance(Integer childTotalBalance) {
		this.childTotalBalance = childTotalBalance;
	}

	public Integer getTotalPayment() {
		return totalPayment;
	}

	public void setTotalPayment(Integer totalPayment) {
		this.totalPayment = totalPayment;
	}

	public Integer getTotalCollection() {
		return totalCollection;
	}

	public void setTotalCollection(Integer totalCollection) {
		this.totalCollection = totalCollection;
	}

}
