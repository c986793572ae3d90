/*
 * Builds the request for one page of past tasks, optionally limited to one friend, and parses the
 * reply as HistoryOrdersData, whose items reuse RunningTasks.TasksData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class HistoryOrders extends HttpRequestBase {
    public HistoryOrders(int truckId, int page) {
	// Only a positive truckId adds friend_id. A value of 0 or less asks for the unfiltered
	// history, so truckId 0 with page 2 gives a query of just page=2.
	if (truckId > 0)
	    this.urlAction = "http://api.example/social/tasks/history?friend_id="
		    + truckId + "&page=" + page;
	else
	    this.urlAction = "http://api.example/social/tasks/history?page="
		    + page;

	this.dataClass = HistoryOrdersData.class;

    }

    public static class HistoryOrdersData extends ResponseBase {
	int total;
	int index;

	ArrayList<RunningTasks.TasksData> items;

	public int getTotal() {
	    return total;
	}

	public void setTotal(int total) {
	    this.total = total;
	}

	public int getIndex() {
	    return index;
	}

	public void setIndex(int index) {
	    this.index = index;
	}

	public ArrayList<RunningTasks.TasksData> getItems() {
	    return items;
	}

	public void setItems(ArrayList<RunningTasks.TasksData> items) {
	    this.items = items;
	}
    }
}
