/*
 * Handles DownloadManager completion broadcasts for video downloads. On success it marks the
 * matching Video row complete, copies the downloaded file into the app cache under the video's
 * name and removes the download. On failure it removes the download and deletes the row. Rows are
 * found by the download id stored in the downloadId column. The context of the latest broadcast is
 * kept in a field so that getPath and the query callbacks can use it.
 */
package com.norrera.knowledgebase.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Video;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CustomBroadcastReceiver extends BroadcastReceiver {
    /**
     * This field is set at the start of each onReceive, and getPath reads it, so getPath can only
     * run after a broadcast has been received.
     */
    private Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        if(intent.getAction().equals("com.norrera.knowledgebase.DOWNLOADVIDEO")){

        }
        else if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            // This defaults to -1 when the broadcast carries no download id.
            long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);


            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(receivedID);
            Cursor cur = mgr.query(query);
            int statusIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            cur.getColumnIndex(DownloadManager.COLUMN_REASON);
            // Only the first row is read, since the query filters on a single id. Statuses other
            // than successful or failed, such as running or paused, leave both the database and
            // the download untouched.
            if (cur.moveToFirst()) {
                Log.v("status",""+ cur.getInt(statusIndex));
                if(cur.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    //get downloaded file local uri
                    final String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database, context.getApplicationContext());
                            Video vid = dao.getSingleVideo(""+receivedID, "downloadId");
                            vid.setStatus("complete");
                            // The row is updated before the copy runs. If the copy fails, the row
                            // is deleted as for a failed download.
                            vid.setLocalUrl(context.getCacheDir()+"/"+vid.getName());
                            dao.updateVideo(vid);

                            String path = getPath(Uri.parse(uriString));
                            // The cache file name must match the localUrl just stored, since both
                            // are built from the cache directory and vid.getName().
                            File cacheFile = new File(context.getCacheDir()+"/"+vid.getName());
                            try {
                                if (path == null)
                                    throw new IOException("No file for " + uriString);
                                // The copy must come before mgr.remove, because removing a
                                // download from DownloadManager also deletes its downloaded file.
                                FileUtils.copyFile(new File(path), cacheFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                dao.deleteVideo(""+receivedID);
                            }
                            // This runs after both a successful copy and a failed one, so the
                            // DownloadManager entry is dropped either way.
                            mgr.remove(receivedID);
                        }
                    });
                }
                else if(cur.getInt(statusIndex) == DownloadManager.STATUS_FAILED){
                    mgr.remove(receivedID);
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database, ctx.getApplicationContext());
                            dao.deleteVideo(""+receivedID);
                        }
                    });
                }

            }
            // The cursor is closed for every status, including when it has no row.
            cur.close();
        }
    }

    /**
     * Gives a file URI's own path, or resolves a content URI to a file path through the DATA
     * column. Returns null when the query gives no cursor or no row.
     */
    public String getPath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        String[] proj = { MediaStore.MediaColumns.DATA };
        Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null)
            return null;
        if(cursor.moveToFirst()){

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }
}
