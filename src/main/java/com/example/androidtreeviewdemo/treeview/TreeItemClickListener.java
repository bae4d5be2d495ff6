/*
 * Handles taps on rows of the tree list. A leaf row hands its symbol, exchange code and display
 * text to a callback supplied by the caller. A row with children toggles between expanded and
 * collapsed by editing the adapter's visible list in place, taking children from the full node
 * list, and then asks the adapter to redraw. It keeps the adapter reference from
 * TreeNodeClickListener but overrides that class's click handling without calling it.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Sub class of TreeNodeClickListener, when a leaf item is clicked, call the callback specified by the TreeItemCallback interface.
 */
public class TreeItemClickListener extends TreeNodeClickListener {

    /**
     * Receives leaf selections; productName is filled from the node's content text, not from its
     * language-specific name fields.
     */
    public interface TreeItemCallback {
        void onQuoteSelected(String symbol, String exchange, String productName);
    }

    private TreeItemCallback callback;

    /**
     * The callback is stored as given and called on every leaf tap, so it must be set before any
     * leaf is clicked; an exception thrown there is caught and printed by onItemClick.
     */
    public TreeItemClickListener(TreeViewAdapter2 adapter, TreeItemCallback callback) {
        super(adapter);
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            TreeNode treeNode = (TreeNode) parent.getAdapter().getItem(position);
            TreeNode currentTreeNode = (TreeNode) adapter.getItem(position);

            ArrayList<TreeNode> elementsData = adapter.getElements();
            ArrayList<TreeNode> totalData = adapter.getElementsData();


            // The leaf test uses the hasChildren flag set on the node, not whether children
            // actually exist in the full list.
            if (!currentTreeNode.isHasChildren()) {
                // Leaf Node

                String msg = "TreeViewElement go to quote : " + treeNode.symbolCode + " " + treeNode.fallbackName;

                this.callback.onQuoteSelected(treeNode.symbolCode, treeNode.exchangeCode, treeNode.getContentText());
                return;
            }

            if (currentTreeNode.isExpanded()) {

                currentTreeNode.setExpanded(false);

                ArrayList<TreeNode> temp = new ArrayList<TreeNode>();

                // Collapse relies on descendants sitting right after the parent with deeper
                // levels, and the scan stops at the first row that is not deeper. Example: a
                // level-1 parent at position 3, rows 4 to 6 at levels 2, 3 and 2, and row 7 at
                // level 1, so rows 4 to 6 are removed.
                for (int i = position + 1; i < elementsData.size(); i++) {
                    if (currentTreeNode.getLevel() < elementsData.get(i).getLevel()) {
                        temp.add(elementsData.get(i));
                    } else
                        break;
                }

                elementsData.removeAll(temp);

                adapter.notifyDataSetChanged();
            } else {

                currentTreeNode.setExpanded(true);

                int counter = 1;

                // Expand inserts only direct children, those whose parent id equals this node's
                // id, at position+1, position+2 and so on, in their full-list order. Each one is
                // marked collapsed so grandchildren stay hidden until tapped.
                for (TreeNode element : totalData) {
                    if (element.getParendId() == currentTreeNode.getId()) {
                        element.setExpanded(false);

                        elementsData.add(position + counter, element);

                        counter = counter + 1;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
