/*
 * Robolectric tests open the invite screen from the logged-in home screen's menu and check its two
 * paths: SMS invites to contacts and share rows for installed chat apps. Each test starts a stub
 * server in setUp and stops it in tearDown. setUp also registers the in-memory Contacts provider
 * under the contacts authority, so the SMS screen's contact queries reach its two fixed rows. The
 * invite helper logs in, clicks the menu entry and returns the InviteActivity, which each test
 * then drives.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Inviting friends: by SMS to the phone's contacts, and by share to the chat apps found installed.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {
    /**
     * Created fresh by setUp for each test and handed back to TestServer.stop in tearDown.
     */
    private StubServer server;

    /** The phone's contacts: two people with a number, without photos. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, and each row below holds three values in
            // the order name, number, id. MatrixCursor.addRow rejects a row whose value count
            // differs from the column count, so the screen must ask for exactly three columns in
            // that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the phone-data URI gets rows; any other URI returns an empty cursor with the
            // requested columns.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {"Bea", "+49 151 1111", 1L});
                cursor.addRow(new Object[] {"Carl", "+49 151 2222", 2L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write-side methods are inert: insert returns null, and delete and update report zero
         * rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Registering under ContactsContract.AUTHORITY routes content-resolver queries for
        // contacts to Contacts. This must happen before any screen queries them.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static InviteActivity invite() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_invite).performClick();
        return TestServer.open(main, InviteActivity.class);
    }

    @Test
    public void contactsAreListedOnceReadingThemIsAllowedAndEachGetsAnSmsInvite() throws Exception {
        InviteActivity invite = invite();
        invite.findViewById(R.id.ll_contacts_invite).performClick();
        SMSInviteActivity sms = TestServer.open(invite, SMSInviteActivity.class);
        ListView list = (ListView) sms.findViewById(R.id.lv_contacts);
        // The SMS screen requests READ_CONTACTS as soon as it opens, before any result has been
        // fed back.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(sms).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 is passed straight to the callback. A denied result leaves the list
        // without an adapter and shows the empty-contacts text instead.
        sms.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_contacts_empty).getVisibility());

        // The grant is also recorded on the application, so a permission check the screen makes
        // agrees with the granted result delivered on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        sms.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        ListAdapter contacts = list.getAdapter();
        assertEquals(2, contacts.getCount());
        // Position 1 is the provider's second row in cursor order, so its name is the second
        // fixture name. Its invite button must start an SMS view intent carrying that row's number
        // as "address" and the invite text as "sms_body".
        View row = contacts.getView(1, null, list);
        assertEquals("Carl", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        row.findViewById(R.id.bt_toinvite).performClick();
        Intent text = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("vnd.android-dir/mms-sms", text.getType());
        assertEquals("+49 151 2222", text.getStringExtra("address"));
        assertEquals(sms.getString(R.string.invite_sms), text.getStringExtra("sms_body"));
    }

    @Test
    public void shareRowsShowForTheInstalledChatAppsAndShareThroughUmeng() throws Exception {
        // The package must be installed before invite() builds the screen, because row visibility
        // is asserted right after the screen is created; a PackageInfo with only a package name is
        // enough.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        InviteActivity invite = invite();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_qq_invite).getVisibility());
        // The other chat row stays hidden because no package was installed for it.
        assertEquals(View.GONE, invite.findViewById(R.id.ll_weixin_invite).getVisibility());

        invite.findViewById(R.id.ll_qq_invite).performClick();
        // The share is read back from the log under the "ShareAction" tag. startsWith allows the
        // log line to carry more text after the title and message, and passing shared as the
        // assertion message shows the actual line on failure.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.startsWith("InviteActivity shared nothing (QQ): " + invite.getString(R.string.share_title)
                + " " + invite.getString(R.string.share_message)));
    }
}
