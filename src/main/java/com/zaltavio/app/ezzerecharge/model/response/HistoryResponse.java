/*
 * History reply whose items list is read only through getItems.
 */
package com.zaltavio.app.ezzerecharge.model.response;

import java.util.ArrayList;

public class HistoryResponse {

	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

}
