/*
 * Binds a list of URLItem entries to grid tiles. Each tile shows the item's full title, its first
 * two characters as a short label, and a square background picked at random from ten color
 * resources. getView reuses recycled tiles through a ViewHolder kept in the view's tag, so child
 * lookups run only when a tile is first inflated. The adapter keeps a reference to the caller's
 * list rather than a copy, so it reads whatever that list holds whenever it is bound.
 */
package appzone.moviedownloader.cont.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appzone.moviedownloader.R;
import appzone.moviedownloader.moder.SquareView;
import appzone.moviedownloader.moder.URLItem;

import java.util.ArrayList;
import java.util.Random;

public class GridViewHomeAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater layoutInflater;
    private ArrayList<URLItem> listItems;

    public GridViewHomeAdapter(Activity context, ArrayList<URLItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reordered or
        // shrinks.
        return position;
    }

    /**
     * Caches the tile's child views so a recycled tile can be rebound without searching its view
     * tree again.
     */
    private static class ViewHolder {
        SquareView svColor;
        TextView tvName, tvTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_view_home_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.svColor = convertView.findViewById(R.id.sv_color);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            // The holder is stored in the tag so the else branch below can recover it from a
            // recycled view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        URLItem item = listItems.get(position);

        // Pick a random tile background color
        int r = new Random().nextInt(10);

        // nextInt(10) yields 0 to 9, and each value has its own case, so every tile gets a color.
        // The draw happens on every bind, so a tile scrolled out and back in can come back in a
        // different color.
        switch (r) {
            case 0:
                viewHolder.svColor.setBackgroundResource(R.color.red);
                break;
            case 1:
                viewHolder.svColor.setBackgroundResource(R.color.purple);
                break;
            case 2:
                viewHolder.svColor.setBackgroundResource(R.color.indigo);
                break;
            case 3:
                viewHolder.svColor.setBackgroundResource(R.color.green);
                break;
            case 4:
                viewHolder.svColor.setBackgroundResource(R.color.lime);
                break;
            case 5:
                viewHolder.svColor.setBackgroundResource(R.color.amber);
                break;
            case 6:
                viewHolder.svColor.setBackgroundResource(R.color.cyan);
                break;
            case 7:
                viewHolder.svColor.setBackgroundResource(R.color.teal);
                break;
            case 8:
                viewHolder.svColor.setBackgroundResource(R.color.blue);
                break;
            case 9:
                viewHolder.svColor.setBackgroundResource(R.color.brown);
                break;
        }

        // Math.min keeps substring in range for short titles. For example, "Avatar" gives "Av",
        // "X" gives "X", and an empty title gives "".
        viewHolder.tvTitle.setText(item.getTitle().substring(0, Math.min(2, item.getTitle().length())));
        viewHolder.tvName.setText(item.getTitle());
        return convertView;
    }

}
