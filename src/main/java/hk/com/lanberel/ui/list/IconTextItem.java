/*
 * Holds a title and a bitmap for an icon-with-text item together with a background value, all
 * readable and replaceable through plain getters and setters.
 */
package hk.com.lanberel.ui.list;

import android.graphics.Bitmap;

public class IconTextItem {
    String title = "";
    Bitmap image = null;
    /**
     * Stays 0 unless setBackground is called; the constructor does not set it.
     */
    int background = 0;

    public IconTextItem(Bitmap bitmap, String title) {
        this.image = bitmap;
        this.title = title;
    }

    public int getBackground() {
        return background;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
