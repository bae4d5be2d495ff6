package app.model2;

/**
 * One row of the main_menu table: the menu id is fixed at construction, the other fields stay
 * unset until the repository fills them.
 */
public class MenuItem2 {
	private String menuId;
	private String description;
	private String menuIcon;
	private String menuIconSelected;
	private int hasSubMenu;
	private int menuOrder;

	public MenuItem2(String menuId) {
		this.menuId = menuId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public void setMenuIcon_Selected(String menuIconSelected) {
		this.menuIconSelected = menuIconSelected;
	}

	public void setHasSubMenu(int hasSubMenu) {
		this.hasSubMenu = hasSubMenu;
	}

	public void setMenuOrder(int menuOrder) {
		this.menuOrder = menuOrder;
	}
}
