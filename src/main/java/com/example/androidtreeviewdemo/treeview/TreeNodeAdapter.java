/*
 * Adds watchlist feedback to the add button of the base tree adapter. On each bind the button's
 * alpha is animated over 100 ms to 0.5 if the row's product is already in the watchlist, and to
 * full opacity otherwise. A tap that adds the product dims the button the same way. Both hooks run
 * from getView after the base class has filled the row and tagged the button with its node.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.WatchlistManager;

import java.util.ArrayList;

public class TreeNodeAdapter extends TreeViewAdapter2 {

    /**
     * Holds only the most recently configured row's holder, because it is overwritten on every
     * setUpListener call.
     */
    ViewHolder holder;

    float defaultAlpha = 1f;

    public TreeNodeAdapter(ArrayList<TreeNode> elements, ArrayList<TreeNode> elementsData, LayoutInflater inflater) {
        super(elements, elementsData, inflater);

    }

    @Override
    public void bindView(View view, TreeNode element) {
        super.bindView(view, element);
        ImageButton imageView = (ImageButton) view.findViewById(R.id.cellAddButton);
        DebugLog.begin("__holder : bind_from_watchlist ").append(element.symbolCode).append(":").append(element.exchangeCode).append(",,")
                .append(WatchlistManager.getInstance().containsProduct(element.exchangeCode, element.symbolCode)).toString();
        // mutate gives this button's drawable its own state, so changes made to it don't reach
        // other buttons sharing the same drawable resource.
        imageView.getDrawable().mutate();

        // Dim the add button when the product is already in the watchlist
        if (WatchlistManager.getInstance().containsProduct(element.exchangeCode, element.symbolCode)) {
            imageView.animate().setDuration(100).alpha(0.5f);
        } else {
            imageView.animate().setDuration(100).alpha(defaultAlpha);
        }
    }

    @Override
    public void setUpListener(ViewHolder viewHolder) {
        holder = viewHolder;
        // The node is read from the button's tag at click time rather than captured here, so a
        // recycled row acts on whichever node it currently shows.
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                TreeNode node = (TreeNode) clickedView.getTag();
                if (node != null) {
                    DebugLog.begin("Element : add_to_watchlist ").append(node.symbolCode).append(":").append(node.exchangeCode).toString();
                    // The button is dimmed only when addProduct returns true; otherwise its alpha
                    // is left as it is.
                    if (WatchlistManager.getInstance().addProduct(node.exchangeCode, node.symbolCode)) {
                        clickedView.animate().setDuration(100).alpha(0.5f);
                    }
                }
            }
        });
    }

}
