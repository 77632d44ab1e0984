/*
 * Runs the sync adapter against a local stub of the Drive app-data folder, whose root URL is put
 * in the default shared preferences. Tests cover signing in and out from MainActivity's drawer, a
 * full sync through the bound SyncService, two-way propagation of edits, additions and deletions,
 * and recovery when listing pages or downloads fail partway. Those failures are produced by a
 * process-wide ProxySelector that sends chosen URLs to a closed port. Each local day is matched to
 * its remote JSON file through day_file_id.
 */
package net.garsatix.days.sync;

import static net.garsatix.days.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import drivestub.DriveStubServer;
import net.garsatix.days.R;
import net.garsatix.days.auth.AccountHelper;
import net.garsatix.days.model.DayFile;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.provider.DaysProviderTest;
import net.garsatix.days.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String AUTHORITY = "net.garsatix.days";
    /**
     * The token type grantDrive stores a token under; with no token, the access check fails, as
     * the withoutAccess test shows.
     */
    private static final String SCOPE = "oauth2: https://www.googleapis.com/auth/drive.appdata";

    private final Account account = new Account("me@example.com", "com.google");
    private Context context;
    private ContentResolver resolver;
    private DriveStubServer drive;
    /**
     * Captured when the test object is built, so that tearDown and the tests can undo
     * failRequestsTo.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        drive = new DriveStubServer(0, 2);
        // The preference points the app's requests at the stub server.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("drive_root_url", drive.getRootUrl()).commit();
        // Adds the account to the shadow AccountManager so the sign-in dialog can offer it.
        shadowOf(AccountManager.get(context)).addAccount(account);
    }

    @After
    public void tearDown() {
        drive.stop();
        ProxySelector.setDefault(systemProxies);
    }

    /** Requests whose URL holds part are refused, as when the network drops. */
    private void failRequestsTo(final String part) throws IOException {
        // Binding and then closing a loopback socket leaves a free port that refuses connections,
        // used as the proxy address.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final Proxy refused = new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress());
        socket.close();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URLs containing part go through the dead proxy; all other requests connect
                // directly.
                return Collections.singletonList(uri.toString().contains(part) ? refused : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private String localMemos() {
        // The TreeSet sorts the memos so the string compares stably, as in "[A remote, C local,
        // Days started, E]".
        return new TreeSet<String>(localDays().keySet()).toString();
    }

    private void grantDrive() {
        AccountManager.get(context).setAuthToken(account, SCOPE, "token");
    }

    private ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    private void performSync() {
        ContentProviderClient client = resolver.acquireContentProviderClient(AUTHORITY);
        // Calls onPerformSync directly on the test thread with a fresh SyncResult, without going
        // through the sync service.
        new DaysSyncAdapter(context).onPerformSync(account, new Bundle(), AUTHORITY, client, new SyncResult());
        client.close();
    }

    /** Memo to file id of the days on the device. */
    private Map<String, String> localDays() {
        Map<String, String> days = new HashMap<String, String>();
        // No deleted filter is applied, so soft-deleted days still appear until a sync removes
        // them. Memos are the keys, which is why every test uses distinct memos.
        Cursor c = resolver.query(DayContract.daysUri, new String[] {"day_memo", "day_file_id"}, null, null, null);
        while (c.moveToNext()) {
            days.put(c.getString(0), c.getString(1));
        }
        c.close();
        return days;
    }

    private DayFile remote(String fileId) {
        DriveStubServer.StoredFile file = drive.getFile(fileId);
        // Returns null when the stub holds no file with that id; otherwise the content is parsed
        // as a DayFile.
        return file == null ? null
                : new Gson().fromJson(new String(file.content, StandardCharsets.UTF_8), DayFile.class);
    }

    /**
     * A null id adds a new file, and an existing id replaces that file's content, which the A edit
     * below relies on.
     */
    private DriveStubServer.StoredFile putRemote(String fileId, String memo, int sequence) {
        DayFile day = new DayFile();
        day.date = 20250101;
        day.memo = memo;
        day.style_id = 2;
        day.sequence = sequence;
        return drive.put(fileId, day.getFileTitle(), "appdata", "application/json", new Gson().toJson(day));
    }

    private void update(String memo, ContentValues values) {
        // Updates by memo on the list uri, so every day with that memo is changed.
        resolver.update(DayContract.daysUri, values, "day_memo = ?", new String[] {memo});
    }

    @Test
    public void signingInStoresTheAccountTurnsSyncOnAndChecksAccess() {
        grantDrive();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(activity).performItemClick(null, 1, 1);
        // Drawer item 1 is the sync entry, and the dialog's first item is the only account added.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(account, AccountHelper.getAccount(context));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // Signing in stores the account, makes it syncable with automatic sync on, and requests
        // exactly one sync.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        assertEquals(activity.getString(R.string.sign_out, account.name), drawer(activity).getAdapter().getItem(1));
        // The access check runs in the background and logs under the "LOG" tag with the account
        // name.
        waitFor(() -> ShadowLog.getLogsForTag("LOG").stream().anyMatch(log -> log.msg.contains(account.name)));
    }

    @Test
    public void withoutAccessTheUserIsTold() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(activity).performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Without grantDrive there is no token, so the access check ends in the
        // failed_to_access_account toast.
        waitFor(() -> activity.getString(R.string.failed_to_access_account).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signingOutAsksFirstAndALaterSyncTurnsSyncOff() {
        AccountHelper.selectAccount(context, account.name);
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(activity).performItemClick(null, 1, 1);
        // With an account chosen, drawer item 1 signs out only after the confirmation's positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AccountHelper.hasChosenAccount(context));
        assertEquals(activity.getString(R.string.google_sync), drawer(activity).getAdapter().getItem(1));

        // A sync run after sign-out finds no chosen account and turns the account's syncing off.
        performSync();
        assertEquals(0, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
    }

    @Test
    public void theFirstSyncThroughTheSyncServiceBringsBothSidesLevel() throws Exception {
        grantDrive();
        AccountHelper.selectAccount(context, account.name);
        DaysProviderTest.insertDay(resolver, "local");
        Uri gone = DaysProviderTest.insertDay(resolver, "gone");
        ContentValues deleted = new ContentValues();
        deleted.put("day_deleted", true);
        resolver.update(gone, deleted, null, null);
        for (int i = 1; i <= 3; i++) {
            putRemote(null, "remote" + i, 10 + i);
        }
        // A plain-text file in the same folder checks that the sync passes over files that are not
        // days.
        drive.put(null, "notes.txt", "appdata", "text/plain", "not a day");
        long largestBefore = drive.getLargestChangeId();

        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        final boolean[] finished = {false};
        // The system's sync manager is the caller the adapter accepts.
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = true;
            }
        }, AUTHORITY, account, new Bundle());
        // onFinished runs on the binder's worker thread, so the test waits on the flag.
        waitFor(() -> finished[0]);

        Map<String, String> days = localDays();
        // Five days: the default, "local" and the three remote ones; the soft-deleted "gone" is
        // neither kept nor uploaded.
        assertEquals(5, days.size());
        assertFalse(days.containsKey("gone"));
        for (Map.Entry<String, String> day : days.entrySet()) {
            assertNotNull(day.getKey(), day.getValue());
            assertEquals(day.getKey(), remote(day.getValue()).memo);
        }
        // Six remote files: the five days plus notes.txt, which is left in place.
        assertEquals(6, drive.getFiles().size());
        // The change id stored per account name equals the stub's largest id from before this
        // sync.
        assertEquals(largestBefore, PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("largest_change_" + account.name, -1));
    }

    @Test
    public void laterSyncsCarryEditsAdditionsAndDeletionsBothWays() throws Exception {
        grantDrive();
        AccountHelper.selectAccount(context, account.name);
        for (String memo : new String[] {"A", "B", "C", "D"}) {
            DaysProviderTest.insertDay(resolver, memo);
        }
        performSync();
        Map<String, String> ids = localDays();
        // After the first sync the remote side holds five files: the default day and A to D.
        assertEquals(5, drive.getFiles().size());

        putRemote(ids.get("A"), "A remote", 1);
        drive.delete(ids.get("B"));
        // On the remote side A is edited, B is deleted and E is added before the local edits are
        // made.
        putRemote(null, "E", 9);
        // The sleep makes the local edits' day_updated_at later than the remote writes just made.
        Thread.sleep(5);
        ContentValues edit = new ContentValues();
        edit.put("day_memo", "C local");
        edit.put("day_updated_at", System.currentTimeMillis());
        update("C", edit);
        ContentValues delete = new ContentValues();
        delete.put("day_deleted", true);
        delete.put("day_updated_at", System.currentTimeMillis());
        update("D", delete);

        performSync();
        Map<String, String> days = localDays();
        // A takes the remote edit, B is dropped locally, C keeps its local edit, the soft-deleted
        // D is removed, and E is downloaded.
        assertEquals("[A remote, C local, Days started, E]", localMemos());
        assertEquals(ids.get("A"), days.get("A remote"));
        assertEquals("C local", remote(ids.get("C")).memo);
        assertNull(drive.getFile(ids.get("D")));
        // Four remote files remain: the default day, A, C and E.
        assertEquals(4, drive.getFiles().size());
    }

    @Test
    public void listingsCutOffByTheNetworkAreReadAgainByTheNextSync() throws Exception {
        grantDrive();
        AccountHelper.selectAccount(context, account.name);
        for (String memo : new String[] {"E", "F", "G"}) {
            putRemote(null, memo, 1);
        }
        drive.put(null, "notes.txt", "appdata", "text/plain", "not a day");
        // Listing requests for later pages (those carrying pageToken=) fail, so this sync is cut
        // off after the first page, and the next one must read the whole listing.
        failRequestsTo("pageToken=");
        performSync();
        ProxySelector.setDefault(systemProxies);
        performSync();
        assertEquals("[Days started, E, F, G]", localMemos());

        putRemote(null, "H", 1);
        putRemote(null, "I", 1);
        failRequestsTo("pageToken=");
        performSync();
        ProxySelector.setDefault(systemProxies);
        performSync();
        assertEquals("[Days started, E, F, G, H, I]", localMemos());

        // Syncs with no new change in between must not skip the next one.
        performSync();
        // Several syncs with no new change in between must still let the following sync pick up J.
        performSync();
        performSync();
        putRemote(null, "J", 1);
        performSync();
        assertEquals("[Days started, E, F, G, H, I, J]", localMemos());
    }

    @Test
    public void aFailedDownloadLeavesTheDayToTheNextSync() throws Exception {
        grantDrive();
        AccountHelper.selectAccount(context, account.name);
        DaysProviderTest.insertDay(resolver, "A");
        performSync();
        String id = localDays().get("A");
        putRemote(id, "A remote", 1);
        // Downloads fail, so the remote edit of A cannot be read; the day keeps its memo and file
        // id until the next sync applies the edit.
        failRequestsTo("/download/");
        performSync();
        assertEquals(id, localDays().get("A"));
        ProxySelector.setDefault(systemProxies);
        performSync();
        assertEquals(id, localDays().get("A remote"));
    }
}
