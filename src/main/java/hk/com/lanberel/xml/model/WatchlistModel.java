/*
 * Holds the watchlist read from a watchlist XML root. It edits and queries it by exchange and
 * product code, in the same way as RecentSearchModel, but has no add-to-front or remove-last
 * operations. Matching goes through WatchlistEntryModel.isSameProduct with a null topic, so the
 * lookups compare exchange and product codes only. The copy, filter and merge methods return new
 * models whose lists are never null.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "watchlist", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class WatchlistModel {

	@ElementList(required = false, inline = true)
	public List<WatchlistEntryModel>																	item;

	public boolean productExist(String exchange_code, String product_code) {

		if (this.item == null) {

			return false;
		}

		for (WatchlistEntryModel item : this.item) {

			if (item.isSameProduct(exchange_code, product_code, null)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Index of the first entry whose codes match, or -1 when the list is null or nothing matches.
	 */
	public int productIndex(String exchange_code, String product_code) {

		if (this.item == null) {

			return -1;
		}

		int i = 0;

		for (WatchlistEntryModel item : this.item) {

			if (item.isSameProduct(exchange_code, product_code, null)) {

				return i;
			}

			i++;
		}

		return -1;
	}

	/**
	 * Returns false without adding when the codes are already present; the list is created on
	 * first use.
	 */
	public boolean addProduct(String exchange_code, String product_code, String pmp_topic, String counter_id) {

		try {

			if (this.item == null) {

				this.initEmpty();
			}

			if (this.productExist(exchange_code, product_code)) {

				return false;
			}

			WatchlistEntryModel addedEntry = new WatchlistEntryModel();
			addedEntry.exchange_code = exchange_code;
			addedEntry.product_code = product_code;
			addedEntry.pmp_topic = pmp_topic;
			addedEntry.counter_id = counter_id;

			return this.item.add(addedEntry);
		}

		catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	public boolean deleteProduct(String exchange_code, String product_code) {

		try {

			if (this.item == null) {

				return false;
			}

			int index = this.productIndex(exchange_code, product_code);

			if (index == -1) {

				return false;
			}

			this.item.remove(index);

			return true;
		}

		catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Distinct exchange codes in first-seen order; an empty list is returned if item is null.
	 */
	public ArrayList<String> getExchange() {

		ArrayList<String> result = new ArrayList<String>();

		try {

			for (WatchlistEntryModel item : this.item) {

				if (result.indexOf(item.exchange_code) == -1) {

					result.add(item.exchange_code);
				}
			}
		}

		catch (Throwable e) {

		}

		return result;
	}

	public WatchlistModel deepCopy() {

		WatchlistModel result = new WatchlistModel();
		result.initEmpty();

		try {

			// Copies use WatchlistEntryModel.deepCopy, so the quote fields and computed changes
			// carry over.
			for (WatchlistEntryModel item : this.item) {

				result.item.add(item.deepCopy());
			}
		}

		catch (Throwable e) {

		}

		return result;
	}

	public WatchlistModel filterProductByExchange(String exchange_code) {

		WatchlistModel result = new WatchlistModel();

		// Always true for a freshly built model.
		if (result.item == null) {

			result.initEmpty();
		}

		try {

			for (WatchlistEntryModel item : this.item) {

				if ((item.exchange_code != null) && (item.exchange_code.equals(exchange_code))) {

					result.item.add(item.deepCopy());
				}
			}
		}

		catch (Throwable e) {

		}

		return result;
	}

	public void initEmpty() {

		this.item = new ArrayList<WatchlistEntryModel>();
	}

	/**
	 * Matching entries in a copy of this list are removed, then the argument's own entry objects
	 * are appended: [A,B] merged with [B,C] gives [A,B,C] with B now taken from the argument.
	 */
	public WatchlistModel mergeProduct(WatchlistModel model) {

		WatchlistModel resultModel = this.deepCopy();

		try {

			for (WatchlistEntryModel item : model.item) {

				resultModel.deleteProduct(item.exchange_code, item.product_code);
			}

			resultModel.item.addAll(model.item);
		}

		catch (Throwable e) {

		}

		return resultModel;
	}

	/**
	 * Only passes each entry's codes to DebugLog's builder.
	 */
	public void validate() {

		if (this.item != null) {

			for (WatchlistEntryModel item : this.item) {

				DebugLog.newBuilder("---------- WatchlistModel this.item ").append(item.exchange_code).append(" ").append(item.product_code).toString();
			}
		}

	}
}
