/*
 * Holds the recent search list, read from and written to a recentSearch XML root, and edits it in
 * place by exchange and product code. The lookups productExist and productIndex drive the add and
 * delete methods, which refuse duplicates and report success as a boolean instead of throwing. The
 * copy, filter and merge methods build new models from each entry's deepCopy result. Each of them
 * treats a null list as empty by catching the exception thrown when iterating it.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "recentSearch", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class RecentSearchModel {

	/**
	 * Inline list, so each entry sits directly under the root with no wrapper element; it stays
	 * null when the XML has none, until initEmpty or an add call creates it.
	 */
	@ElementList(required = false, inline = true)
	public List<RecentSearchEntryModel>																	item;

	public boolean productExist(String exchange_code, String product_code) {

		if (this.item == null) {

			return false;
		}

		for (RecentSearchEntryModel item : this.item) {

			if (item.isSameProduct(exchange_code, product_code, null)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the position of the first match, or -1 when the list is null or nothing matches;
	 * deleteProduct relies on this -1 sentinel.
	 */
	public int productIndex(String exchange_code, String product_code) {

		if (this.item == null) {

			return -1;
		}

		int i = 0;

		for (RecentSearchEntryModel item : this.item) {

			if (item.isSameProduct(exchange_code, product_code, null)) {

				return i;
			}

			i++;
		}

		return -1;
	}

	/**
	 * Appends at the end unless an entry with the same exchange and product codes exists, in which
	 * case it returns false and leaves the list unchanged; pmp_topic and counter_id play no part
	 * in that check.
	 */
	public boolean addProduct(String exchange_code, String product_code, String pmp_topic, String counter_id) {

		try {

			if (this.item == null) {

				this.initEmpty();
			}

			if (productExist(exchange_code, product_code)) {

				return false;
			}

			RecentSearchEntryModel addedEntry = new RecentSearchEntryModel();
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

	/**
	 * Same duplicate rule as addProduct, but inserts at index 0 so the list reads newest first.
	 */
	public boolean addProductToFront(String exchange_code, String product_code, String pmp_topic, String counter_id) {

		try {

			if (this.item == null) {

				this.initEmpty();
			}

			if (productExist(exchange_code, product_code)) {

				return false;
			}

			RecentSearchEntryModel addedEntry = new RecentSearchEntryModel();
			addedEntry.exchange_code = exchange_code;
			addedEntry.product_code = product_code;
			addedEntry.pmp_topic = pmp_topic;
			addedEntry.counter_id = counter_id;

			this.item.add(0, addedEntry);

			return true;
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
	 * On an empty list the index is -1, remove throws, and the catch returns false.
	 */
	public boolean deleteProductAtBack() {

		try {

			if (this.item == null) {

				return false;
			}

			int index = this.item.size() - 1;

			this.item.remove(index);

			return true;
		}

		catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Gathers distinct exchange codes in first-seen order, e.g. codes A, B, A give [A, B]; a null
	 * list makes the loop throw and the empty result is returned.
	 */
	public ArrayList<String> getExchange() {

		ArrayList<String> result = new ArrayList<String>();

		try {

			for (RecentSearchEntryModel item : this.item) {

				if (result.indexOf(item.exchange_code) == -1) {

					result.add(item.exchange_code);
				}
			}
		}

		catch (Throwable e) {

		}

		return result;
	}

	/**
	 * The result always has its own non-null list, empty when this model's list is null.
	 */
	public RecentSearchModel deepCopy() {

		RecentSearchModel result = new RecentSearchModel();
		result.initEmpty();

		try {

			for (RecentSearchEntryModel item : this.item) {

				result.item.add(item.deepCopy());
			}
		}

		catch (Throwable e) {

		}

		return result;
	}

	/**
	 * A new model's item is null, so initEmpty always runs; entries with a null exchange code are
	 * skipped.
	 */
	public RecentSearchModel filterProductByExchange(String exchange_code) {

		RecentSearchModel result = new RecentSearchModel();

		if (result.item == null) {

			result.initEmpty();
		}

		try {

			for (RecentSearchEntryModel item : this.item) {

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

		this.item = new ArrayList<RecentSearchEntryModel>();
	}

	/**
	 * Deletes from a copy of this model each entry that matches one in the argument, then appends
	 * the argument's entries, so they move to the back in the argument's order: [A,B,C] merged
	 * with [B,D] gives [A,C,B,D]. The appended entries are the argument's own objects. If the
	 * argument's list is null, the loop throws and the unchanged copy is returned.
	 */
	public RecentSearchModel mergeProduct(RecentSearchModel model) {

		RecentSearchModel resultModel = this.deepCopy();

		try {

			for (RecentSearchEntryModel item : model.item) {

				resultModel.deleteProduct(item.exchange_code, item.product_code);
			}

			resultModel.item.addAll(model.item);
		}

		catch (Throwable e) {
		}

		return resultModel;
	}

	/**
	 * Only passes each entry's codes to DebugLog's builder; no data is checked or changed.
	 */
	public void validate() {

		if (this.item != null) {

			for (RecentSearchEntryModel item : this.item) {

				DebugLog.newBuilder("---------- RecentSearchModel this.item ").append(item.exchange_code).append(" ").append(item.product_code).toString();
			}
		}

	}
}
