/*
 * Watchlist-aware adapter variant that inflates treeview_item_with_callback and fills each row
 * like the base adapter, except that it never changes the add button's visibility. Cells are
 * recycled through a ViewHolder kept in the cell's tag. After filling a cell, getView passes it to
 * bindView for watchlist dimming and to setUpListener for the add-button click.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class TreeViewAdapter extends TreeNodeAdapter {

    public TreeViewAdapter(ArrayList<TreeNode> elements, ArrayList<TreeNode> elementsData, LayoutInflater inflater) {
        super(elements, elementsData, inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View viewCell;

        // A recycled cell already carries its holder in its tag; a new cell is inflated from
        // getLayout and its three child views are looked up once.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewCell = convertView;
        } else {
            viewHolder = new ViewHolder();
            viewCell = inflater.inflate(getLayout(), null);;
            viewHolder.disclosureImage = (ImageView) viewCell.findViewById(R.id.disclosureImg);
            viewHolder.contentView = (TextView) viewCell.findViewById(R.id.contentText);
            viewHolder.addButton = (ImageButton) viewCell.findViewById(R.id.cellAddButton);
            viewCell.setTag(viewHolder);
        }

        TreeNode element = elements.get(position);

        int level = element.getLevel();

        // Only the left padding changes, growing by indentWidth per level (for example 40 * 2 = 80
        // for a level-2 node); the other sides keep their current values.
        viewHolder.disclosureImage.setPadding(indentWidth * level, viewHolder.disclosureImage.getPaddingTop(),
                viewHolder.disclosureImage.getPaddingRight(), viewHolder.disclosureImage.getPaddingBottom());

        viewHolder.contentView.setText(element.getContentText());

        // Every branch sets the open or close image but leaves it INVISIBLE, so the image only
        // takes up space in the layout and is never drawn.
        if (element.isHasChildren() && !element.isExpanded()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.close);
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
        } else if (element.isHasChildren() && element.isExpanded()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.open);
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
        } else if (!element.isHasChildren()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.close);
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
        }

        // use tag to store node
        viewHolder.addButton.setTag(element);
        // bindView runs after the tag is set. setUpListener installs a fresh button listener on
        // every call.
        bindView(viewCell, element);
        setUpListener(viewHolder);
        return viewCell;
    }

    @Override
    public int getLayout() {
        return R.layout.treeview_item_with_callback;
    }
}
