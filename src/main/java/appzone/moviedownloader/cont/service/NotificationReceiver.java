/*
 * Handles a notification action that stops a download. It reads the notification id and video path
 * from the intent extras and finds the task with that id in MainActivity.listAsync. It then
 * cancels the task, removes it from the list, deletes the file at that path and clears the
 * notification.
 */
package appzone.moviedownloader.cont.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appzone.moviedownloader.cont.util.FileUtils;
import appzone.moviedownloader.viewer.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id=intent.getExtras().getInt("id");
        String pathVideo=intent.getExtras().getString("pathVideo");
        // Stopping after the first match means removing by index never skips an entry, and with no
        // match the file and notification are left as they are.
        for(int i=0;i<MainActivity.listAsync.size();i++){
            if(MainActivity.listAsync.get(i).getId()==id){
                MainActivity.listAsync.get(i).getAsync().cancel(true);
                MainActivity.listAsync.remove(i);
                FileUtils.deleteFile(pathVideo);
                notificationManager.cancel(id);
                break;
            }
        }
    }
}
