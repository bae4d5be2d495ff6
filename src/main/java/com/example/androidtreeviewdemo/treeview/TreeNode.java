/*
 * Holds one row of the tree: display text, depth level, its own id and its parent's id, a flag
 * saying whether it has children, and its expanded state. Public fields carry product details
 * (symbol, exchange code and several names) that are read when a leaf is chosen. Parent and child
 * are linked only through matching ids, so the click listeners find children by comparing
 * getParendId with getId.
 */
package com.example.androidtreeviewdemo.treeview;

public class TreeNode {

    private String contentText;

    private int level;

    private int itemId;

    private int parendId;

    private boolean hasChildren;

    private boolean expanded;

    public String nameLang2;

    public String nameLang3;

    public String nameDefault;

    public String symbolCode;

    public String exchangeCode;

    public String fallbackName;

    /**
     * The level drives indentation in the adapters (indentWidth times level) and the collapse
     * scan, so children must carry a greater level than their parent for collapsing to remove
     * them.
     */
    public TreeNode(String contentText, int level, int itemId, int parendId, boolean hasChildren, boolean expanded) {
        super();
        this.contentText = contentText;
        this.level = level;
        this.itemId = itemId;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
    }

    public String getContentText() {
        return contentText;
    }

    public int getId() {
        return itemId;
    }

    public int getLevel() {
        return level;
    }

    public int getParendId() {
        return parendId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setId(int id) {
        this.itemId = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParendId(int parendId) {
        this.parendId = parendId;
    }

}
