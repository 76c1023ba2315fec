/*
 * Lists downloaded video files for DownloadActivity. Each row shows a Glide-loaded thumbnail, a
 * name from getNameByLength(30), the last-modified date and the duration. Tapping the thumbnail or
 * the info area opens the file in an external player, the share icon sends it through a
 * FileProvider URI, and the settings icon opens a Rename/Delete menu. Rename and delete change the
 * file on disk first. Only when that succeeds do they update the shared list, refresh the view and
 * ask the media scanner to re-index the affected paths.
 */
package appzone.moviedownloader.cont.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.util.FileUtils;
import appzone.moviedownloader.cont.util.VideoControl;
import appzone.moviedownloader.moder.VideoFile;
import appzone.moviedownloader.viewer.DownloadActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ListViewDownloadAdapter extends BaseAdapter {

    private DownloadActivity context;
    private LayoutInflater layoutInflater;
    private ArrayList<VideoFile> listItems;
    /**
     * Holds the most recently shown settings menu, so the menu's item handler, which knows only
     * the row position, can close it. Each call to dialogSetting overwrites it.
     */
    private Dialog dialog;

    public ListViewDownloadAdapter(DownloadActivity context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class ViewHolder {
        ImageView iv_studio_thumb, iv_studio_share, iv_studio_settings;
        TextView tv_studio_name, tv_studio_date, tv_studio_duration;
        LinearLayout ll_studio_info;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_down_loaded_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_studio_thumb = convertView.findViewById(R.id.iv_studio_thumb);
            viewHolder.ll_studio_info = convertView.findViewById(R.id.ll_studio_info);
            viewHolder.tv_studio_name = convertView.findViewById(R.id.tv_studio_name);
            viewHolder.tv_studio_date = convertView.findViewById(R.id.tv_studio_date);
            viewHolder.tv_studio_duration = convertView.findViewById(R.id.tv_studio_duration);
            viewHolder.iv_studio_share = convertView.findViewById(R.id.iv_studio_share);
            viewHolder.iv_studio_settings = convertView.findViewById(R.id.iv_studio_settings);
            convertView.setTag(viewHolder);

        } else viewHolder = (ViewHolder) convertView.getTag();

        // Listeners are reassigned on every bind and replace those left on a recycled view, so the
        // captured file and position always belong to the row now shown.
        VideoFile file = listItems.get(i);

        Glide.with(context).load(file.getPath()).into(viewHolder.iv_studio_thumb);
        viewHolder.tv_studio_name.setText(file.getNameByLength(30));
        viewHolder.tv_studio_date.setText(file.getLastModifiedString());
        viewHolder.tv_studio_duration.setText(VideoControl.getDurationInSecond(file.getDuration()));
        viewHolder.iv_studio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(file);
            }
        });
        viewHolder.ll_studio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(file);
            }
        });
        viewHolder.iv_studio_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(file.getPath());
            }
        });
        viewHolder.iv_studio_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position rather than the file because rename and delete look up and
                // change the entry by its index in listItems.
                dialogSetting(i);
            }
        });

        return convertView;
    }

    /**
     * Menu entries are built in a fixed order, rename at index 0 and delete at index 1, and the
     * switch below depends on that order. Reordering listArr means changing the cases too.
     */
    private void dialogSetting(final int idItem) {
        ListView listSettings = new ListView(context);
        String[] listArr = {context.getResources().getString(R.string.rename), context.getResources().getString(R.string.delete)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, listArr);
        listSettings.setAdapter(arrayAdapter);

        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        dialogNewName(idItem);
                        // Closes the menu after the rename dialog is created; that dialog is a
                        // separate window and stays open.
                        if (dialog != null) dialog.dismiss();
                        break;
                    case 1:
                        delete(idItem);
                        if (dialog != null) dialog.dismiss();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(listSettings);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the new path from the old directory (everything up to the last '/'), the typed name
     * and the stored type used as the extension. For example, "/sdcard/Movies/clip.mp4" with name
     * "holiday" and type "mp4" becomes "/sdcard/Movies/holiday.mp4".
     */
    private void rename(int id, String newName) {
        String oldName = listItems.get(id).getName();
        String path = listItems.get(id).getPath();
        String type = listItems.get(id).getType();

        File from = new File(path);
        String newPath = path.substring(0, path.lastIndexOf("/") + 1) + newName + "." + type;
        // Logs the target path under the tag "myLog".
        Log.i("myLog", newPath);


        File to = new File(newPath);
        // The list entry changes only when the file system rename succeeds. On failure, or when
        // another file already has the new name (a change of case only is allowed), the item
        // keeps its old name and path.
        if ((!to.exists() || newPath.equalsIgnoreCase(path)) && from.renameTo(to)) {
            listItems.get(id).setName(newName);
            listItems.get(id).setPath(newPath);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName,
                    Toast.LENGTH_SHORT).show();
            // Both the old and new paths are scanned so the media index can pick up the
            // disappearance of one and the appearance of the other.
            MediaScannerConnection.scanFile(context,
                    new String[]{path, newPath}, null, null);
        } else
            Toast.makeText(context, context.getResources().getString(R.string.cannot_rename) + " " + oldName + " to " + newName,
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a single text field for the new name, without the extension, which rename adds back.
     */
    private void dialogNewName(final int id) {
        LinearLayout llRename = new LinearLayout(context);
        llRename.setPadding(10, 15, 10, 15);
        llRename.setOrientation(LinearLayout.VERTICAL);
        final EditText etRename = new EditText(context);
        etRename.setHint("New name...");
        etRename.setBackgroundResource(R.drawable.bg_edit_text);
        etRename.setTextColor(context.getResources().getColor(R.color.black));
        etRename.setPadding(5, 10, 5, 10);
        llRename.addView(etRename);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(llRename);
        builder.setPositiveButton(context.getResources().getString(R.string.rename),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed, so a name of only spaces counts as empty. Empty input
                        // gets a warning toast and no rename, and the dialog closes in both cases.
                        String newName = etRename.getText().toString().trim();
                        if (newName.equals(""))
                            Toast.makeText(context, context.getResources().getString(R.string.war_new_name),
                                    Toast.LENGTH_SHORT).show();
                        else rename(id, newName);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The name and path are read before deleting because the entry is dropped from the list on
     * success and can no longer be looked up.
     */
    private void delete(int id) {
        String fileName = listItems.get(id).getName();
        String path = listItems.get(id).getPath();
        if (FileUtils.deleteFile(listItems.get(id).getPath())) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            // remove(int) takes the entry out by index and shifts every later row up by one, and
            // notifyDataSetChanged redraws the list to match.
            listItems.remove(id);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete) + " " + fileName,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete) + fileName,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public long getItemId(int position) {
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

    private void play(VideoFile file) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setDataAndType(Uri.parse(file.getPath()), "video/*");
        try {
            context.startActivity(playIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getUriForFile needs a provider whose authority is the package name plus ".provider", with a
     * configured path covering the file; otherwise it throws. A chooser is wrapped around the
     * intent so the user picks the target app each time.
     */
    private void share(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        File fileToShare = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileToShare);

        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, "Share using..."));
    }
}
