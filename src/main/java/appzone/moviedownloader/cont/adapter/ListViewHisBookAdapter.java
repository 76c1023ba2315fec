/*
 * Shows history and bookmark URLItems as rows with a title and URL. Tapping a row ends the hosting
 * activity with RESULT_OK and the item's URL, under a result key that depends on whether the item
 * is a bookmark. Tapping the delete area removes the item from the HisBookHelper store and, only
 * if that reports success, from the displayed list.
 */
package appzone.moviedownloader.cont.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.moder.URLItem;

import java.util.ArrayList;

public class ListViewHisBookAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater layoutInflater;
    private ArrayList<URLItem> listItems;

    public ListViewHisBookAdapter(Activity context, ArrayList<URLItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class ViewHolder {
        LinearLayout llFinish;
        TextView tvTitle;
        TextView tvUrl;
        RelativeLayout rlDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_his_book_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.llFinish = convertView.findViewById(R.id.ll_finish);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvUrl = convertView.findViewById(R.id.tv_url);
            viewHolder.rlDelete = convertView.findViewById(R.id.rl_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        URLItem item = listItems.get(position);
        // Listeners are reassigned on each bind so a recycled row acts on its current item, not
        // the one it showed before.
        viewHolder.llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(item);
            }
        });

        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvUrl.setText(item.getUrl());
        viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(item);
            }
        });

        return convertView;
    }

    /**
     * The two extra keys let the caller tell a bookmark URL from a history URL, so it must read
     * the key that matches the list it opened.
     */
    private void finishWithResult(URLItem item) {
        Intent returnIntent = new Intent();
        if (item.isBookmark()) returnIntent.putExtra("resultUrlBookmarks", item.getUrl());
        else returnIntent.putExtra("resultUrlHistory", item.getUrl());
        // The result is set before finish() so it is delivered with the closing activity.
        context.setResult(Activity.RESULT_OK, returnIntent);
        context.finish();
    }

    private void delete(URLItem item) {
        // The stored record is deleted first, so a failed delete leaves the row in place.
        // remove(Object) then drops the first list element equal to item by equals.
        if (HisBookHelper.getInstance(context).delete(item)) {
            listItems.remove(item);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.deleted),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids shift when rows are deleted.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }
}
