/*
 * Builds menu, watch list and chart color data from rows of the main database, reached through
 * DBController. Menu descriptions, icon names and watch list names are stored encrypted. They are
 * decrypted with a key made of the TestCredentials com key followed by the ProdCredentials com
 * key. Each method closes its cursor and returns an empty list when no rows match.
 */
package app.db;

import android.database.Cursor;

import app.model2.MenuItem2;
import app.settings.WatchList;
import app.util.Utility;
import app.credentials.ProdCredentials;
import app.credentials.TestCredentials;

import java.util.ArrayList;
import java.util.List;

public class MenuRepository {
	private static MenuRepository instance = null;

	private MenuRepository() {
	}

	public synchronized static MenuRepository getInstance() {
		if (instance == null)
			instance = new MenuRepository();

		return instance;
	}

	/**
	 * Reads only the first matching row and splits its semicolon-separated color string; for
	 * example x;y;z gives three entries, and under String.split rules a trailing separator adds no
	 * empty entry.
	 */
	public List<String> getChartColors(String chart_class) {
		List<String> chart_colors = new ArrayList<String>();

		Cursor cursor = DBController.getInstance().queryWithArgs("SELECT color FROM chart_color WHERE chart_class=?",
				new String[] { chart_class });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String color = cursor.getString(cursor.getColumnIndex("color"));
				for (int i = 0; i < color.split(";").length; i++) {
					chart_colors.add(color.split(";")[i]);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return chart_colors;
	}

	/**
	 * Returns only rows with status 1, ordered by ascending menu_seq, which also becomes each
	 * item's menu order; the submenu integer is passed through unchanged.
	 */
	public ArrayList<MenuItem2> getAllMainMenu() {
		ArrayList<MenuItem2> menuitemList = new ArrayList<MenuItem2>();

		Cursor cursor = DBController.getInstance().queryWithArgs("SELECT menu_id, description, image, submenu, image_selected, menu_seq FROM main_menu WHERE status = 1 order by menu_seq ASC",
						new String[] {});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MenuItem2 menuitem = new MenuItem2(cursor.getString(cursor.getColumnIndex("menu_id")));

				int columnIndex = cursor.getColumnIndex("description");
				menuitem.setDescription(Utility.getInstance().decryptAes(cursor.getString(columnIndex),
						TestCredentials.getInstance().getComKey() + ProdCredentials.getInstance().getComKey()));

				columnIndex = cursor.getColumnIndex("image");
				String imgName = Utility.getInstance().decryptAes(cursor.getString(columnIndex),
						TestCredentials.getInstance().getComKey() + ProdCredentials.getInstance().getComKey());
				menuitem.setMenuIcon(imgName);

				columnIndex = cursor.getColumnIndex("submenu");
				menuitem.setHasSubMenu(cursor.getInt(columnIndex));
				
				columnIndex = cursor.getColumnIndex("image_selected");
				String imgSelected = Utility.getInstance().decryptAes(cursor.getString(columnIndex),
						TestCredentials.getInstance().getComKey() + ProdCredentials.getInstance().getComKey());
				menuitem.setMenuIcon_Selected(imgSelected);
				
				columnIndex = cursor.getColumnIndex("menu_seq");
				menuitem.setMenuOrder(cursor.getInt(columnIndex));

				menuitemList.add(menuitem);
			}
			if (!cursor.isClosed())
				cursor.close();
		}

		return menuitemList;
	}
	
	public ArrayList<WatchList> getAllWatchListFromDB() {
		ArrayList<WatchList> watchlist_array = new ArrayList<WatchList>();

		
		// Lists the view_menu entries under sub_view_id 20_0 in sub_menu_seq order, one WatchList
		// per row, keyed by sub_menu_id.
		Cursor view_menu_cursor = DBController.getInstance().queryWithArgs("SELECT sub_menu_id, sub_menu_name FROM view_menu WHERE sub_view_id=? ORDER BY sub_menu_seq",
				new String[] { "20_0" });		
		if (view_menu_cursor != null && view_menu_cursor.getCount() > 0) {
			view_menu_cursor.moveToFirst(); 

			// The do-while starts only after getCount above confirmed at least one row, so
			// moveToFirst always lands on data.
			do {
				WatchList wl = new WatchList(view_menu_cursor.getString(view_menu_cursor.getColumnIndex("sub_menu_id")));
				int columnIndex = view_menu_cursor.getColumnIndex("sub_menu_name");
				wl.setName(	Utility.getInstance().decryptAes(view_menu_cursor.getString(columnIndex),TestCredentials.getInstance().getComKey() + ProdCredentials.getInstance().getComKey()));
				watchlist_array.add(wl);	
			} 
			while (view_menu_cursor.moveToNext());
		}

		if (view_menu_cursor != null) {
			view_menu_cursor.close();
		}
		
		return watchlist_array;
	}
	
}
