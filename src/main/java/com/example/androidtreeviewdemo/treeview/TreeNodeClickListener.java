/*
 * Default item-click handler for the tree list. Tapping a leaf records it in recent searches,
 * picks a display name by the current app language, opens the quote screen for its symbol and
 * exchange, and 300 ms later sends a broadcast with the action "derivativeSelectFragment". Tapping
 * a parent toggles it: its visible descendants are removed from the adapter's displayed list, or
 * its direct children are inserted from the full list, and the adapter is then refreshed. Any
 * exception during handling is caught and printed rather than passed on.
 */
package com.example.androidtreeviewdemo.treeview;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.RecentSearchManager;

import java.util.ArrayList;

public class TreeNodeClickListener implements AdapterView.OnItemClickListener {

    /**
     * Visible to subclasses; the toggle logic edits this adapter's visible list directly.
     */
    TreeViewAdapter2 adapter;

    public TreeNodeClickListener(TreeViewAdapter2 adapter) {
        super();
        this.adapter = adapter;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            TreeNode treeNode = (TreeNode) parent.getAdapter().getItem(position);
            TreeNode currentTreeNode = (TreeNode) adapter.getItem(position);

            // getElements gives the visible list, which is changed in place here; getElementsData
            // gives the full list, used only as the source of children.
            ArrayList<TreeNode> elementsData = adapter.getElements();
            ArrayList<TreeNode> totalData = adapter.getElementsData();


            if (!currentTreeNode.isHasChildren()) {
                // Go to quote page

                String msg = "TreeViewElement go to quote : " + treeNode.symbolCode + " " + treeNode.exchangeCode;
                RecentSearchManager.getInstance().addToRecentSearch(treeNode.symbolCode, treeNode.exchangeCode);
                {
                    // set name
                    String productName = treeNode.fallbackName;
                    if (treeNode.nameLang3 != null && treeNode.nameLang2 != null && treeNode.nameDefault != null) {
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            productName = treeNode.nameLang3;
                        } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            productName = treeNode.nameLang2;
                        } else {
                            productName = treeNode.nameDefault;
                        }
                    }

                    QuotePriceActivity.launch(ExtendedApplication.getCurrentActivity(), treeNode.symbolCode, treeNode.exchangeCode,
                            productName, "");
                    // The broadcast is posted to the main thread with a 300 ms delay instead of
                    // being sent right after the quote screen is launched.
                    AppContext.postOnMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(new Intent("derivativeSelectFragment"));
                        }
                    }, 300);
                }
                return;
            }

            if (currentTreeNode.isExpanded()) {

                currentTreeNode.setExpanded(false);

                ArrayList<TreeNode> temp = new ArrayList<TreeNode>();

                // The scan stops at the first row at the same or a shallower level, or at the end
                // of the list, so only this node's contiguous descendants are collected.
                for (int i = position + 1; i < elementsData.size(); i++) {
                    if (currentTreeNode.getLevel() < elementsData.get(i).getLevel()) {
                        temp.add(elementsData.get(i));
                    } else
                        break;
                }

                // TreeNode keeps Object equality, so removeAll removes exactly these collected
                // instances.
                elementsData.removeAll(temp);

                adapter.notifyDataSetChanged();
            } else {

                currentTreeNode.setExpanded(true);

                // The counter keeps children in full-list order. Example: tapping position 0 on a
                // node with two children inserts them at positions 1 and 2.
                int counter = 1;

                for (TreeNode element : totalData) {
                    if (element.getParendId() == currentTreeNode.getId()) {
                        // Inserted children always start collapsed, so a child that was expanded
                        // before shows no grandchildren until it is tapped again.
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
