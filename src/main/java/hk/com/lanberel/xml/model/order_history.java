/*
 * Holds orders as an ArrayList, along with a status filter and three sort modes set through
 * setters. The factory methods copy fund-trade, bond-trade or plain order lists into a new
 * instance with default settings; the fund and bond item types must be order_response_order
 * subtypes for addAll to accept them. applySortingAndFiltering reads this instance's filter and
 * modes and returns a separate list. It filters by status first, then applies at most one sort,
 * checking status, time and buy/sell in that order. The returned list is built by the constructor,
 * so its own filter and modes are back at ALL and None.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class order_history extends ArrayList<order_response_order> {

	/**
	 * Each mode holds a constant from the nested holder classes, where 0 means no sorting.
	 */
	private int orderStatusSorting;
	private int orderTimeSorting;
	private int orderBuySellSorting;
	private String orderStatusFilter;

	public order_history() {
		super();
		orderTimeSorting = OrderTimeSorting.None;
		orderStatusSorting = OrderStatusSorting.None;
		orderBuySellSorting = OrderBuySellSorting.None;
		orderStatusFilter = OrderFilterType.ALL;

	}

	/**
	 * ArrayList.addAll throws on a null argument. The catch absorbs that, so the result is an
	 * empty history.
	 */
	public static order_history orderHistoryFromclientfundtrade_enq_response_item(
			ArrayList<clientfundtrade_enq_response_item> clientfundtrade_enq_response_item) {
		order_history res = new order_history();

		try {
			res.addAll(clientfundtrade_enq_response_item);
		} catch (Throwable e) {

		}

		return res;
	}

	public static order_history orderHistoryFromclientbondtrade_enq_response_item(
			ArrayList<clientbondtrade_enq_response_item> clientbondtrade_enq_response_item) {
		order_history res = new order_history();

		try {
			res.addAll(clientbondtrade_enq_response_item);
		} catch (Throwable e) {

		}

		return res;
	}

	public static order_history orderHistoryFrom_order_response_order(ArrayList<order_response_order> order_response_order) {
		order_history res = new order_history();

		try {
			res.addAll(order_response_order);
		} catch (Throwable e) {

		}

		return res;
	}

	private void resetOrderStatus() {
		this.orderStatusSorting = OrderStatusSorting.None;
		this.orderBuySellSorting = OrderBuySellSorting.None;
		this.orderTimeSorting = OrderTimeSorting.None;
	}

	// lower value sorts first; unknown statuses go last
	private int sortingPriority(String status) {
		// NEW is matched as a prefix, so any status starting with "NEW" ranks 1; the others need
		// an exact match. ACK has no rank of its own and falls to 9999.
		if (status.startsWith(OrderFilterType.NEW)) {
			return 1;
		} else if (status.equals(OrderFilterType.WA)) {
			return 2;
		} else if (status.equals(OrderFilterType.PRO)) {
			return 3;
		} else if (status.equals(OrderFilterType.Q)) {
			return 4;
		} else if (status.equals(OrderFilterType.PEX)) {
			return 5;
		} else if (status.equals(OrderFilterType.FEX)) {
			return 6;
		} else if (status.equals(OrderFilterType.CAN)) {
			return 7;
		} else if (status.equals(OrderFilterType.REJ)) {
			return 8;
		} else {
			return 9999;
		}
	}

	public order_history applySortingAndFiltering() {
		order_history res = new order_history();

		try {
			// With the ALL filter, res is this list itself. The copy made below keeps the sort
			// from reordering the caller's list.
			if (orderStatusFilter.equals(OrderFilterType.ALL)) {
				res = this;
			} else {
				for (int i = 0; i < size(); i++) {
					order_response_order o = get(i);
					String item_order_status = o.order_status;

					// The NEW filter keeps statuses that start with "NEW"; any other filter needs
					// an exact match. A null order_status throws, and the list keeps whatever was
					// added before the failure.
					if (orderStatusFilter.equals(OrderFilterType.NEW)) {
						if (item_order_status.startsWith(orderStatusFilter)) {
							res.add(o);
						}
					} else if (item_order_status.equals(orderStatusFilter)) {
						res.add(o);
					}
				}
			}
		} catch (Throwable ex) {

			ex.printStackTrace();
		}

		// Copying through the factory gives a fresh list with default settings, the same as the
		// filtered branch produces.
		if (res == this) {
			res = orderHistoryFrom_order_response_order(res);
		}

		// Only the first mode that is not None is applied. For example, with status sorting on,
		// the time and buy/sell modes are ignored.
		if (orderStatusSorting != OrderStatusSorting.None) {
			String message = "------------------------applySortingAndFiltering orderStatusSorting started "
					+ orderStatusSorting;

			// Collections.sort is stable, so orders of equal rank stay in their filtered order.
			Collections.sort(res, new Comparator<order_response_order>() {

				@Override
				public int compare(order_response_order lhs, order_response_order rhs) {
					String lhsItemStatus = lhs.order_status;
					String rhsItemStatus = rhs.order_status;

					int lhsPriority = sortingPriority(lhsItemStatus);
					int rhsPriority = sortingPriority(rhsItemStatus);
					if (lhsPriority < rhsPriority) {
						return -1;
					} else if (lhsPriority > rhsPriority) {
						return 1;

					} else {
						return 0;
					}
				}
			});
		} else if (orderTimeSorting != OrderTimeSorting.None) {
			String message = "------------------------applySortingAndFiltering orderTimeSorting started "
					+ orderTimeSorting;

			Collections.sort(res, new Comparator<order_response_order>() {

				@Override
				public int compare(order_response_order lhs, order_response_order rhs) {
					String lhsItemUpdattime = lhs.updated_time;
					String rhsItemUpdatedtime = rhs.updated_time;
					// updated_time values are compared as strings, so the order is lexicographic.
					// Descending just swaps the operands.
					if (orderTimeSorting == OrderTimeSorting.Ascending)
						return (lhsItemUpdattime.compareTo(rhsItemUpdatedtime));
					else if (orderTimeSorting == OrderTimeSorting.Descending)
						return (rhsItemUpdatedtime.compareTo(lhsItemUpdattime));
					else
						return (lhsItemUpdattime.compareTo(rhsItemUpdatedtime));

				}
			});
		} else if (orderBuySellSorting != OrderBuySellSorting.None) {
			String message = "------------------------applySortingAndFiltering orderBuySellSorting started "
					+ orderBuySellSorting;

			Collections.sort(res, new Comparator<order_response_order>() {

				@Override
				public int compare(order_response_order lhs, order_response_order rhs) {
					String lhsItemBSflag = lhs.bs_flag;
					String rhsItemBSflag = rhs.bs_flag;

					// BuyFirst sorts bs_flag values in ascending string order and SellFirst in
					// descending order. Any other non-None value falls back to ascending.
					if (orderBuySellSorting == OrderBuySellSorting.BuyFirst)
						return lhsItemBSflag.compareTo(rhsItemBSflag);
					else if (orderBuySellSorting == OrderBuySellSorting.SellFirst)
						return rhsItemBSflag.compareTo(lhsItemBSflag);
					else
						return lhsItemBSflag.compareTo(rhsItemBSflag);
				}
			});
		}
		return res;
	}

	public int getOrderBuySellSorting() {
		return orderBuySellSorting;
	}

	public String getOrderStatusFilter() {
		return orderStatusFilter;
	}

	public int getOrderStatusSorting() {
		return orderStatusSorting;
	}

	public int getOrderTimeSorting() {
		return orderTimeSorting;
	}

	public void setOrderBuySellSorting(int orderBuySellSorting) {
		this.orderBuySellSorting = orderBuySellSorting;
	}

	public void setOrderStatusFilter(String orderStatusFilter) {
		this.orderStatusFilter = orderStatusFilter;
	}

	public void setOrderStatusSorting(int orderStatusSorting) {
		this.orderStatusSorting = orderStatusSorting;
	}

	public void setOrderTimeSorting(int orderTimeSorting) {
		this.orderTimeSorting = orderTimeSorting;
	}

	/**
	 * Status codes compared against order_status by the filter and by sortingPriority.
	 */
	public static class OrderFilterType {
		public static String ALL = "ALL";
		public static String ACK = "ACK";
		public static String PEX = "PEX";
		public static String FEX = "FEX";
		public static String NEW = "NEW";
		public static String WA = "WA";
		public static String PRO = "PRO";
		public static String Q = "Q";
		public static String CAN = "CAN";
		public static String REJ = "REJ";
	}

	/**
	 * Any value other than None turns on the priority sort. Unlike the other modes, it has no
	 * direction.
	 */
	public static class OrderStatusSorting {
		public static int None = 0;
		public static int Sorted = 1;
	}

	public static class OrderTimeSorting {
		public static int None = 0;
		public static int Descending = 1;
		public static int Ascending = 2;
	}

	public static class OrderBuySellSorting {
		public static int None = 0;
		public static int BuyFirst = 1;
		public static int SellFirst = 2;
	}

}
