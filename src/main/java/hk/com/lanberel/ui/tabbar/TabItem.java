/*
 * Holds one tab's settings: title and image resource ids with their string fields, a page id, and
 * either a fragment instance or a fragment class. getFragment returns the stored instance when one
 * is set; otherwise it builds one from the class and keeps it, so later calls reuse it.
 */
package hk.com.lanberel.ui.tabbar;

import hk.com.lanberel.ui.ExtendedFragment;

public class TabItem {

	private int titleResID;
	private String titleResIDString;

	private int imageResID;
	private int selectedImageResID;
	private String imageResIDString;

	private Class fragmentClass;
	private ExtendedFragment fragment;
	private int viewPageID;

	/**
	 * Creation goes through the class's public no-argument constructor. Any failure there, a null
	 * class, or a class that is not an ExtendedFragment is swallowed and gives null. The field
	 * stays empty, so the next call tries again.
	 */
	public ExtendedFragment getFragment() {
		try {
			if (fragment != null) {
				return fragment;
			}
			fragment = (ExtendedFragment) fragmentClass.newInstance();
			return fragment;
		} catch (Throwable ex) {
			return null;
		}
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

	public int getImageResID() {
		return imageResID;
	}

	public String getImageResIDString() {
		return imageResIDString;
	}

	public int getSelectedImageResID() {
		return selectedImageResID;
	}

	public int getTitleResID() {
		return titleResID;
	}

	public String getTitleResIDString() {
		return titleResIDString;
	}

	public int getViewPageID() {
		return viewPageID;
	}

	public void setFragment(ExtendedFragment fragment) {
		this.fragment = fragment;
	}

	public void setFragmentClass(Class fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public void setImageResID(int imageResID) {
		this.imageResID = imageResID;
	}

	public void setImageResIDString(String imageResIDString) {
		this.imageResIDString = imageResIDString;
	}

	public void setSelectedImagesResID(int selectedImageResID) {
		this.selectedImageResID = selectedImageResID;
	}

	public void setTitleResID(int titleResID) {
		this.titleResID = titleResID;
	}

	public void setTitleResIDString(String titleResIDString) {
		this.titleResIDString = titleResIDString;
	}

	public void setViewPageID(int viewPageID) {
		this.viewPageID = viewPageID;
	}
}
