/*
 * Supplies the cells of a bottom-sheet grid, each showing the icon and label of one DrawableItem
 * from the list passed in. The grid asks getCount for the size and getView for each cell. The list
 * is kept by reference, so every call reads its current contents.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.model.DrawableItem;

import java.util.List;

public class BottomSheetGridAdapter extends BaseAdapter {
    private Context context;
    private List<DrawableItem> items;

    public BottomSheetGridAdapter(Context context, List<DrawableItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call. Passing parent with attachToRoot false gives the
        // cell the parent's layout params and leaves attaching it to the grid.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_grid_item_view, parent, false);
        ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);
        TextView appName = (TextView) view.findViewById(R.id.appName);

        DrawableItem drawableItem = items.get(position);
        appLogo.setImageDrawable(drawableItem.getIcon());
        appName.setText(drawableItem.getLabel());
        return view;
    }
}
