/*
 * Shows phone-book entries once the contacts read permission is held. If it is already granted the
 * list is built at once; otherwise the system dialog is shown and the list is built from
 * onRequestPermissionsResult after a grant. showContacts queries the provider and decodes each
 * photo synchronously on the calling thread, then sets the adapter.
 */
package com.meltabex.bglast.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ContactsAdapter;
import com.meltabex.bglast.bean.ContactsInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone book's contacts that have a number (ContactsContract); each row's button opens
 * the messaging app with the invite text (ContactsAdapter).
 */
public class SMSInviteActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_invite);
        ((TextView) findViewById(R.id.tv_back_title)).setText(R.string.invite);
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSInviteActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_contacts);
        // The empty view replaces the list when the adapter has no rows, for example when no
        // contact has a number.
        listView.setEmptyView(findViewById(R.id.tv_contacts_empty));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            // Request code 1 is not checked in onRequestPermissionsResult, which handles any
            // result the same way.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. On a denial nothing is built
        // and the permission is not asked again here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
    }

    /**
     * One row per phone number, with the contact's name and photo (null when it has none).
     */
    private void showContacts() {
        // One entry per phone row, so a contact with two numbers appears twice and contacts
        // without a number never appear.
        List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
        ContentResolver resolver = getContentResolver();
        // The projection order fixes the column indexes used below: 0 is the name, 1 the number, 2
        // the contact id. Rows come sorted by display name.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The contact id from column 2 gives the owning contact's URI, which the photo
                // lookup needs.
                Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
                // decodeStream can also return null for data it cannot decode, so bitmap may be
                // null even when a stream exists.
                Bitmap bitmap = photo == null ? null : BitmapFactory.decodeStream(photo);
                if (photo != null) {
                    try {
                        // A failure while closing is ignored because the bitmap is already
                        // decoded.
                        photo.close();
                    } catch (IOException ignored) {
                    }
                }
                contacts.add(new ContactsInfo(cursor.getString(0), cursor.getString(1), bitmap));
            }
            cursor.close();
        }
        // This runs even when the query returns null, which leaves an empty list.
        listView.setAdapter(new ContactsAdapter(contacts, this));
    }
}
