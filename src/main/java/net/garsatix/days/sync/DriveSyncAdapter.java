/*
 * Keeps the rows of the days content provider in step with JSON files in the app-data folder of
 * the account's Google Drive. The constructor builds the Drive client and loads the saved change
 * id for the account. sync() then either lists every Drive file on the first run or reads the
 * Drive change feed from that id. It pairs each local row with its file by day_file_id and lets
 * reconcileFile pick a direction by comparing modification times. Drive files without a matching
 * row are inserted locally, and rows that have no file id yet are uploaded last; the saved change
 * id, kept per account name in shared preferences, decides which path the next sync takes.
 */
package net.garsatix.days.sync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.garsatix.days.TraceLog;
import net.garsatix.days.model.DayFile;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.service.DaysSequenceReorderService;

/**
 * Holds one account's Drive client, provider client and change position, so an instance serves a
 * single account.
 */
public final class DriveSyncAdapter {
    private Context context;
    /**
     * Stays null when building the client fails, and then sync() does nothing.
     */
    private Drive driveService = null;
    private Account account;
    /**
     * Next change id to read from, or -1 when no full listing has been recorded for the account;
     * getChangedFiles moves it to the largest id it saw and sync() saves one more than that.
     */
    private long largestChangeId;
    private ContentProviderClient providerClient;

    /**
     * Cursor columns are read by index: _id at 0, day_updated_at at 1, day_file_id at 2,
     * day_deleted at 3 and the day fields at 4 to 8, so a new column must be appended or every
     * index in cursorToDayFile, reconcileFile and the query loops shifted.
     */
    private final static String[] projection = new String[]{
            "_id",
            "day_updated_at",
            "day_file_id",
            "day_deleted",
            "day_date",
            "day_memo",
            "day_style_id",
            "day_notifition",
            "day_sequence"
    };

    /**
     * The Drive client is built here, which fetches a token, so a failed sign-in leaves
     * driveService null for this instance.
     */
    public DriveSyncAdapter(Context context, ContentProviderClient providerClient, Account account) {
        this.context = context;
        this.providerClient = providerClient;
        this.account = account;
        driveService = getDriveService();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A missing preference yields -1, which makes the next sync() do a full listing.
        largestChangeId = prefs.getLong("largest_change_" + this.account.name, -1);
    }


    /**
     * Download a file's content.
     */
    private String downloadContent(File file) {
        String content = null;

        // With no download URL nothing is fetched and null is returned, as it is on an
        // IOException.
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            try {
                HttpResponse resp =
                        driveService.getRequestFactory().buildRequest("GET", new GenericUrl(file.getDownloadUrl()), null).execute();
                InputStream is = null;
                try {
                    is = resp.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();
                    char[] buf = new char[1024];
                    int n;
                    // read returns -1 at end of stream, which ends the loop; the text is gathered
                    // in chunks of up to 1024 chars.
                    while (0 < (n = reader.read(buf))) {
                        builder.append(buf, 0, n);
                    }
                    content = builder.toString();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (IOException e) {
                // An error occurred.
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, the form compared with the
     * md5Checksum Drive reports for the uploaded JSON.
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            return hex(md.digest(message.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hash = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte is masked to 0..255 and padded to two digits: 0x0A gives "0a" rather than
            // "a", and -1 gives "ff", so the result is always twice the byte count.
            if ((b & 0xFF) < 0x10) hash.append("0");
            hash.append(Integer.toHexString(b & 0xFF));
        }
        return hash.toString();
    }

    /**
     * Collects Drive changes from fromId on, following page tokens until none is left. Deleted
     * files map to null and live files map to their metadata, only JSON files are kept, and a
     * later change for the same id replaces an earlier one.
     */
    private Map<String, File> getChangedFiles(long fromId) {
        Map<String, File> changedFiles = new HashMap<String, File>();
        try {
            Drive.Changes.List request = driveService.changes().list().setStartChangeId(Long.valueOf(fromId));
            // Counts from just before fromId, so a list with no newer change saves fromId again.
            largestChangeId = fromId - 1;

            do {
                ChangeList changes = request.execute();
                long maybeLargest = changes.getLargestChangeId();

                for (Change change : changes.getItems()) {
                    if (change.getDeleted()) {
                        changedFiles.put(change.getFileId(), null);
                    } else {
                        File file = change.getFile();
                        if ("application/json".equals(file.getMimeType())) {
                            changedFiles.put(change.getFileId(), file);
                        }
                    }
                }
                // Only ever raised, so a page reporting a smaller value cannot move the position
                // back.
                if (maybeLargest > largestChangeId) {
                    largestChangeId = maybeLargest;
                }
                request.setPageToken(changes.getNextPageToken());
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        } catch (IOException e) {
            // An error occurred. sync() then saves fromId again, so the next sync reads every page.
            e.printStackTrace();
            // Entries read before the failure stay in the map and are still applied by the caller.
            largestChangeId = fromId - 1;
        }
        TraceLog.debug("Got changed Drive files: " + changedFiles.size() + " - " + largestChangeId);
        return changedFiles;
    }

    /**
     * Copies only the day fields from a cursor built with projection; the row id, file id,
     * timestamps and delete flag are not part of the JSON.
     */
    private static DayFile cursorToDayFile(Cursor cursor) {
        DayFile dayFile = new DayFile();

        dayFile.date = cursor.getInt(4);
        dayFile.memo = cursor.getString(5);
        dayFile.style_id = cursor.getInt(6);
        dayFile.sequence = cursor.getInt(8);
        dayFile.notification = cursor.getInt(7);
        return dayFile;
    }

    /**
     * Asks the sync framework to run for this account and the net.garsatix.days authority with the
     * force flag set.
     */
    public static void requestSync(Account account) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        ContentResolver.requestSync(account, "net.garsatix.days", settingsBundle);
    }

    /**
     * Picks a direction by comparing the row's day_updated_at with the Drive file's modification
     * time in milliseconds. A newer local row pushes to Drive, a newer file pulls into the row,
     * and equal times do nothing. Both branches copy the Drive time back into the row, which makes
     * the times equal on the next pass.
     */
    private void reconcileFile(Uri dayUri, Cursor dayCursor, File file) {
        long localUpdatedAt = dayCursor.getLong(1);

        TraceLog.debug("Modification dates: " + localUpdatedAt + " - " + file.getModifiedDate().getValue());
        if (localUpdatedAt > file.getModifiedDate().getValue()) {
            try {
                // A set delete flag means the row was removed locally but kept to carry the
                // deletion; the row is deleted only after the Drive delete returns, so a failed
                // Drive call keeps the row for a retry.
                if (dayCursor.getShort(3) != 0) {
                    TraceLog.debug("  > Deleting Drive file.");
                    driveService.files().delete(file.getId()).execute();
                    providerClient.delete(dayUri, null, null);
                } else {
                    DayFile dayFile = cursorToDayFile(dayCursor);
                    String fileContent = (new Gson()).toJson(dayFile, DayFile.class);
                    TraceLog.debug("  > Updating Drive file.");
                    // The title is recomputed from the day, so a change of date also renames the
                    // file.
                    file.setTitle(dayFile.getFileTitle());
                    // Content is re-sent only when the MD5 hex of the serialized row differs from
                    // the file's MD5 checksum. Otherwise only the title is updated.
                    if (!md5Hex(fileContent).equals(file.getMd5Checksum())) {
                        ByteArrayContent contentStream = ByteArrayContent.fromString("application/json", fileContent);
                        file = driveService.files().update(file.getId(), file, contentStream).execute();
                    } else {
                        file = driveService.files().update(file.getId(), file).execute();
                    }

                    ContentValues updateValues = new ContentValues();
                    // Storing Drive's new modification time, not the local one, makes both sides
                    // equal so the next sync leaves this pair alone; if update throws, this is
                    // skipped and the row stays newer, so the push is retried.
                    updateValues.put("day_updated_at", file.getModifiedDate().getValue());
                    providerClient.update(dayUri, updateValues, null, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (localUpdatedAt < file.getModifiedDate().getValue()) {
            // The local row is serialized only to compare its hash with the file's checksum.
            String fileContent = (new Gson()).toJson(cursorToDayFile(dayCursor), DayFile.class);

            TraceLog.debug("  > Updating local file.");
            ContentValues updateValues = new ContentValues();
            updateValues.put("day_updated_at", file.getModifiedDate().getValue());
            // When the local serialization already hashes to the file's MD5 checksum, only the timestamp is
            // copied and nothing is downloaded.
            if (!md5Hex(fileContent).equals(file.getMd5Checksum())) {
                String content = downloadContent(file);
                DayFile dayFile = new Gson().fromJson(content, DayFile.class);
                // Nothing downloaded: the row stays older than the file, so a later sync tries
                // again.
                if (dayFile == null) {
                    return;
                }

                // Only the day fields come from the file; the row's _id, day_file_id and delete
                // flag are kept.
                updateValues.put("day_date", dayFile.date);
                updateValues.put("day_memo", dayFile.memo);
                updateValues.put("day_style_id", dayFile.style_id);
                updateValues.put("day_notifition", dayFile.notification);
                updateValues.put("day_sequence", dayFile.sequence);
            }

            try {
                providerClient.update(dayUri, updateValues, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads and parses each non-null file and inserts all rows in one applyBatch call. Each
     * row gets the Drive id and the Drive creation and modification times so later syncs pair it
     * with its file. Null entries stand for deleted files that have no local row and are skipped,
     * as are files whose content can't be read or parsed.
     */
    private void insertDriveFiles(Collection<File> items) {
        Uri dayListUri = DayContract.daysUri;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        TraceLog.debug("Inserting new Drive files: " + items.size());
        for (File item : items) {
            if (item != null) {
                String content = downloadContent(item);
                DayFile dayFile = new Gson().fromJson(content, DayFile.class);
                if (dayFile == null) {
                    continue;
                }

                ContentValues newValues = new ContentValues();
                newValues.put("day_date", dayFile.date);
                newValues.put("day_memo", dayFile.memo);
                newValues.put("day_style_id", dayFile.style_id);
                newValues.put("day_notifition", dayFile.notification);
                newValues.put("day_sequence", dayFile.sequence);
                newValues.put("day_file_id", item.getId());
                newValues.put("day_updated_at", item.getModifiedDate().getValue());
                newValues.put("day_created_at", item.getCreatedDate().getValue());
                batchOperations.add(ContentProviderOperation.newInsert(dayListUri)
                        .withValues(newValues).build());
            }
        }
        try {
            providerClient.applyBatch(batchOperations);
            // The change notification is sent only when the whole batch was applied.
            context.getContentResolver().notifyChange(dayListUri, null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Reordering runs whenever the collection is non-empty, including when every entry was a
        // null deletion marker or was skipped.
        if (items.size() > 0) {
            DaysSequenceReorderService.reorderSequences(context);
        }
    }

    /**
     * Handles rows with no Drive id yet. Rows flagged deleted never reached Drive and are simply
     * removed; the rest are uploaded as JSON and then linked to the new file.
     */
    private void insertLocalFiles() {
        Uri dayListUri = DayContract.daysUri;
        try {
            Cursor dayCursor = providerClient.query(dayListUri, projection, "day_file_id is NULL", null, null);
            TraceLog.debug("Inserting new local files: " + dayCursor.getCount());
            if (dayCursor.moveToFirst()) {
                do {
                    Uri dayUri = DayContract.buildDayUri(dayCursor.getLong(0));

                    if (dayCursor.getShort(3) != 0) {
                        // Deleted locally: Delete from local db.
                        providerClient.delete(dayUri, null, null);
                    } else {
                        DayFile dayFile = cursorToDayFile(dayCursor);

                        File fileMetadata = new File();
                        fileMetadata.setTitle(dayFile.getFileTitle());
                        fileMetadata.setMimeType("application/json");

                        // The appdata parent puts the file in the app-data folder that the
                        // drive.appdata scope and the listing query in initialSync are limited to.
                        fileMetadata.setParents(Arrays.asList(new ParentReference().setId("appdata")));
                        String fileContent = (new Gson()).toJson(dayFile, DayFile.class);
                        File file;
                        try {
                            if (fileContent != null && fileContent.length() > 0) {
                                ByteArrayContent contentStream =
                                        ByteArrayContent.fromString("application/json", fileContent);
                                file = driveService.files().insert(fileMetadata, contentStream).execute();
                            } else {
                                file = driveService.files().insert(fileMetadata).execute();
                            }

                            ContentValues newValues = new ContentValues();
                            // Writing Drive's id and times marks the row as linked with equal
                            // times, so later syncs go through reconcileFile instead of uploading
                            // again; if the insert throws, the row keeps a null id and is uploaded
                            // on the next sync.
                            newValues.put("day_updated_at", file.getModifiedDate().getValue());
                            newValues.put("day_created_at", file.getCreatedDate().getValue());
                            newValues.put("day_file_id", file.getId());
                            providerClient.update(dayUri, newValues, null, null);
                        } catch (IOException e) {
                            // An error occurred.
                            e.printStackTrace();
                        }
                    }
                } while (dayCursor.moveToNext());
            }
            dayCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * commit() writes synchronously, so the value is stored before sync() returns; the key
     * includes the account name so each account keeps its own position.
     */
    private void saveLargestChangeId(long changeId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("largest_change_" + account.name, changeId);
        editor.commit();

        largestChangeId = changeId;
    }

    /**
     * Builds the client once and returns the cached one afterwards. getToken() is called up front
     * so an authorization problem is raised here rather than on the first Drive request.
     */
    private Drive getDriveService() {

        if (driveService == null) {
            try {
                String accountName = account.name;
                HashSet<String> scopes = new HashSet<String>();
                scopes.add("https://www.googleapis.com/auth/drive.appdata");

                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this.context, scopes);
                credential.setSelectedAccountName(accountName);
                credential.getToken();

                HttpTransport httpTransport;
                // Gingerbread and later use NetHttpTransport; older releases fall back to the
                // Apache transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    httpTransport = new NetHttpTransport();
                } else {
                    httpTransport = new ApacheHttpTransport();
                }

                GsonFactory jsonFactory = new GsonFactory();

                Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName("365 Days");
                // The "drive_root_url" setting points the client at another Drive server.
                String rootUrl = PreferenceManager.getDefaultSharedPreferences(this.context).getString("drive_root_url", null);
                if (rootUrl != null) {
                    builder.setRootUrl(rootUrl);
                }
                driveService = builder.build();
            } catch (Exception e) {
                final String TAG = "DriveSyncAdapter";

                Log.e(TAG, "Failed to get token");
                if (e instanceof UserRecoverableAuthException) {
                    // Ask the user to grant the permission.
                    UserRecoverableAuthException recoverable = (UserRecoverableAuthException) e;
                    NotificationManager notificationManager =
                            (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent errorIntent = recoverable.getIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_FROM_BACKGROUND);
                    // Tapping the notification opens the intent carried by the exception so the
                    // user can grant access; driveService stays null, so sync() on this instance
                    // does nothing.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, errorIntent, 0);
                    notificationManager.notify(0,
                            new NotificationCompat.Builder(this.context)
                                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                                    .setTicker("Permission requested for 365 Days sync")
                                    .setContentTitle("Permission requested for 365 Days sync")
                                    .setContentText("for account " + account.name)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true).build());

                } else {
                    e.printStackTrace();
                }
            }
        }
        return driveService;

    }

    /**
     * Lists every JSON file in the app-data folder into a map keyed by file id. Each linked local
     * row whose file is in the map is reconciled and its entry removed, then whatever is left is
     * inserted as new rows. Linked rows whose file is absent from the listing are left as they
     * are. Returns false when a page of the listing failed.
     */
    private boolean initialSync() {
        boolean listed = true;
        try {
            Map<String, File> driveFileMap = new HashMap<String, File>();
            Drive.Files.List request = driveService.files().list()
                    .setQ("'appdata' in parents AND mimeType = 'application/json'");

            do {
                try {
                    FileList files = request.execute();

                    for (File file : files.getItems()) {
                        driveFileMap.put(file.getId(), file);
                    }

                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                    // Clearing the token ends the paging loop; files from earlier pages are still
                    // reconciled and inserted.
                    request.setPageToken(null);
                    listed = false;
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);


            try {
                Cursor dayCursor = providerClient.query(DayContract.daysUri, projection, "day_file_id IS NOT NULL", null, null);
                if (dayCursor.moveToFirst()) {
                    do {
                        String fileId = dayCursor.getString(2);
                        if (driveFileMap.containsKey(fileId)) {
                            Uri dayUri = DayContract.buildDayUri(dayCursor.getLong(0));
                            File file = driveFileMap.get(fileId);

                            reconcileFile(dayUri, dayCursor, file);

                            // remove from driveFileMap.
                            driveFileMap.remove(fileId);
                        }
                    } while (dayCursor.moveToNext());
                }
                dayCursor.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Collection that have left in driveFileMap will be inserted into db.
            insertDriveFiles(driveFileMap.values());

        } catch (IOException e) {
            e.printStackTrace();
            listed = false;
        }
        return listed;
    }

    public final void sync() {
        // insertLocalFiles runs after either path, even when the incremental path failed, so new
        // local rows are uploaded on every sync that has a client.
        if (driveService != null) {
            TraceLog.debug("Performing sync for " + account.name);
            if (largestChangeId == -1) {
                // This is a sync for a new account. Get all the files on the server first.
                TraceLog.debug("Performing first sync");
                // A local variable that shadows the field, so the field keeps -1 until
                // saveLargestChangeId runs; if the about request fails, -1 is saved and the next
                // sync is again a first sync.
                Long largestChangeId = -1l;
                try {
                    largestChangeId = driveService.about().get().setFields("largestChangeId").execute().getLargestChangeId();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The id is read before the listing, so changes made while the listing runs are
                // newer than it and are replayed by the next incremental sync.
                // An incomplete listing saves -1 instead, so the next sync lists everything again.
                if (!initialSync()) {
                    largestChangeId = -1l;
                }

                // Record the largest change ID once all the files are downloaded.
                saveLargestChangeId(largestChangeId);
                TraceLog.debug("Done performing first sync: " + largestChangeId);
            } else {
                // There are changes to apply.
                Map<String, File> changes = getChangedFiles(largestChangeId);
                try {
                    Cursor driveCursor = providerClient.query(DayContract.daysUri, projection, "day_file_id IS NOT NULL", null, null);
                    TraceLog.debug("Got local files: " + driveCursor.getCount());
                    boolean res = driveCursor.moveToFirst();
                    while (res) {
                        String fileId = driveCursor.getString(2);
                        Uri dayListUri = DayContract.buildDayUri(driveCursor.getLong(0));
                        TraceLog.debug("Processing local file with drive ID: " + fileId);
                        // See if there is a change in this file.
                        if (changes.containsKey(fileId)) {
                            File file = changes.get(fileId);
                            if (file != null) {
                                reconcileFile(dayListUri, driveCursor, file);
                            } else {
                                TraceLog.debug("  > Deleting local file: " + fileId);
                                providerClient.delete(dayListUri, null, null);
                            }
                            // Removing handled ids leaves only files without a local row for
                            // insertDriveFiles.
                            changes.remove(fileId);
                        } else {
                            // Why is this file not included in the change list?
                            try {
                                File file = driveService.files().get(fileId).execute();
                                reconcileFile(dayListUri, driveCursor, file);
                            } catch (GoogleJsonResponseException e) {
                                // A 404 means the file no longer exists, so the row goes too. Any
                                // other status is rethrown into the IOException handler below,
                                // which skips inserting the remaining changes and saving the
                                // change id, so the same changes are read again next time.
                                if (e.getStatusCode() == 404) {
                                    // File was deleted or marked as deleted.
                                    TraceLog.debug("Not found  > Deleting local file: " + fileId);
                                    providerClient.delete(dayListUri, null, null);
                                } else {
                                    throw e;
                                }
                            }
                        }

                        // Observers are notified per row, whether it was reconciled, deleted or
                        // left unchanged.
                        context.getContentResolver().notifyChange(dayListUri, null, false);
                        res = driveCursor.moveToNext();
                    }
                    // After the rows, leftover changes become new rows and one past the largest id
                    // seen is saved: a stored start of 100 with a feed reporting 120 saves 121.
                    driveCursor.close();

                    // Any change entries left are new files, so insert in local db.
                    insertDriveFiles(changes.values());

                    // Save the next largest change Id.
                    saveLargestChangeId(1 + largestChangeId);
                } catch (IOException e) {
                    // An error occurred.
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Any local files will be have been handled by the Drive sync.
            // Files marked as new in the local db need to be inserted into the Drive cloud.
            insertLocalFiles();
            TraceLog.debug("Done performing sync for " + account.name);
        }
    }
}
