/*
 * Base list adapter for a flattened tree. A visible list of nodes sets the row count and contents,
 * while a second, full list is kept only for the click listeners to take children from. getView
 * recycles cells through a ViewHolder, indents each row by its level, sets the text, shows the add
 * button only on leaf rows and stores the node in the button's tag. Subclasses customise it
 * through getLayout when a cell is inflated, then bindView and setUpListener, which run after each
 * row is filled. The default listener adds the tagged node's product to the watchlist.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.WatchlistManager;

import java.util.ArrayList;

//TreeView Adapter
public class TreeViewAdapter2 extends BaseAdapter {

    /**
     * Inflates rows of getLayout without a parent view.
     */
    LayoutInflater inflater;

    /**
     * The element list which would be shown in UI.
     */
    ArrayList<TreeNode> elements;

    /**
     * The element list which store all data of elements.
     */
    private ArrayList<TreeNode> elementsData;

    /**
     * The width between child's icon and left side in each depth.
     */
    int indentWidth = 0;

    /**
     * Both lists are kept by reference, so the listeners' edits to the visible list go straight
     * into what this adapter shows; indentWidth is fixed at 40 here.
     */
    public TreeViewAdapter2(ArrayList<TreeNode> elements, ArrayList<TreeNode> elementsData, LayoutInflater inflater) {
        super();
        this.elements = elements;
        this.inflater = inflater;
        this.elementsData = elementsData;
        indentWidth = 40;
    }

    @Override
    public int getCount() {

        // The count is the size of the visible list, so collapsed descendants are not counted.
        return elements.size();
    }

    public ArrayList<TreeNode> getElements() {
        return elements;
    }

    public ArrayList<TreeNode> getElementsData() {
        return elementsData;
    }

    @Override
    public Object getItem(int arg0) {

        return elements.get(arg0);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so a row's id changes when rows above it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View viewCell;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewCell = convertView;
        } else {
            viewHolder = new ViewHolder();
            // Because the cell is inflated with a null parent, the inflater does not apply layout
            // parameters from the row's root element.
            viewCell = inflater.inflate(getLayout(), null);;
            viewHolder.disclosureImage = (ImageView) viewCell.findViewById(R.id.disclosureImg);
            viewHolder.contentView = (TextView) viewCell.findViewById(R.id.contentText);
            viewHolder.addButton = (ImageButton) viewCell.findViewById(R.id.cellAddButton);
            viewCell.setTag(viewHolder);
        }

        TreeNode element = elements.get(position);

        int level = element.getLevel();

        viewHolder.disclosureImage.setPadding(indentWidth * level, viewHolder.disclosureImage.getPaddingTop(),
                viewHolder.disclosureImage.getPaddingRight(), viewHolder.disclosureImage.getPaddingBottom());

        viewHolder.contentView.setText(element.getContentText());

        // Parent rows, open or closed, hide the add button with GONE and keep the disclosure image
        // invisible; the image chosen differs only by expanded state.
        if (element.isHasChildren() && !element.isExpanded()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.close);
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else if (element.isHasChildren() && element.isExpanded()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.open);
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else if (!element.isHasChildren()) {
            viewHolder.disclosureImage.setImageResource(R.drawable.close);
            // Should show add button
            viewHolder.disclosureImage.setVisibility(View.INVISIBLE);
            viewHolder.addButton.setVisibility(View.VISIBLE);
        }

        // use tag to store node
        viewHolder.addButton.setTag(element);
        bindView(viewCell, element);
        setUpListener(viewHolder);
        return viewCell;
    }

    public int getLayout() {
        return R.layout.treeview_item;
    }

    /**
     * Empty hook that getView calls once for each row it fills; subclasses override it to adjust
     * the cell.
     */
    public void bindView(View view, TreeNode element) {

    }

    /**
     * Runs on every getView call and replaces the button's previous click listener. The node comes
     * from the button's tag at click time, and the result of addProduct is ignored here.
     */
    public void setUpListener(ViewHolder viewHolder) {
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                TreeNode node = (TreeNode) clickedView.getTag();
                if (node != null) {
                    DebugLog.begin("Element : add_to_watchlist ").append(node.symbolCode).append(":").append(node.exchangeCode).toString();
                    WatchlistManager.getInstance().addProduct(node.exchangeCode, node.symbolCode);
                }
            }
        });

    }

    /**
     * Caches the three child views, looked up once per inflated cell.
     */
    static class ViewHolder {
        ImageView disclosureImage;
        TextView contentView;
        ImageButton addButton;
    }
}
