/*
 * Mutable bean pairing a service with four integer figures, each read and written through its own
 * getter and setter with no checks or derived values.
 */
package com.zaltavio.app.ezzerecharge.model;

public class Usage {

	private Service service;
	private Integer amount;
	private Integer cost;
	private Integer rs_cost, my_cost;

	/**
	 * Figures start at zero, so getters return 0 before any setter runs; service stays null until
	 * set.
	 */
	public Usage() {
		amount = 0;
		cost = 0;
		rs_cost = 0;
		my_cost = 0;
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public Integer getRs_cost() {
		return rs_cost;
	}

	public void setRs_cost(Integer rs_cost) {
		this.rs_cost = rs_cost;
	}

	public Integer getMy_cost() {
		return my_cost;
	}

	public void setMy_cost(Integer my_cost) {
		this.my_cost = my_cost;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getCost() {
		return cost;
	}

	public void setCost(Integer cost) {
		this.cost = cost;
	}

}
