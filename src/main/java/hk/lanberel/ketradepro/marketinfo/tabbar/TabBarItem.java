package hk.lanberel.ketradepro.marketinfo.tabbar;

/**
 * <h1>TabBarItem</h1>
 * TabBarItem is an item that needs to be added to tabbar
 *
 */
public class TabBarItem {
    /**
     * title of the tabbaritem
     */
    private String title;
    /**
     * imageResId of the TabBarItem
     */
    private int    imageResId;

    /**
     * True if a TabBarItem should transit to another screen by changing a page.
     * Shared by all TabBarItems.
     */

    private static boolean shouldTransit = true;


    public TabBarItem(String title, int imageResId) {
        this.title = title;
        this.imageResId = imageResId;
    }

    /**
     * The flag is static, so disabling it on one item stops transit for every TabBarItem.
     */
    public void disableTransit() { shouldTransit = false;}

    public int getImageResId() {
        return imageResId;
    }

    public boolean getShouldTransit() { return shouldTransit; }

    public String getTitle() {
        // Null is replaced with an empty string and stored, so callers never receive null.
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TabBarItem(String title) {
        this.title = title;
    }

    public TabBarItem(int imageResId) {
        this.imageResId = imageResId;
    }
}
