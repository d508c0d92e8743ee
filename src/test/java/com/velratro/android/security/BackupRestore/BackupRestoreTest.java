/*
 * Tests contacts backup and restore end to end against local HTTP servers. Setup registers an
 * e-mail and a product key, starts a backup store and a licence server, points the app's server
 * URLs at them, and installs a test contacts provider with both contacts permissions granted. Some
 * tests create device contacts and run the Backup screen. Others upload a backup directly through
 * HTTPManager in the app's own JSON shape, then drive the label dialog of BackupRestoreActivity or
 * the Restore screen. Background work is awaited with waitFor, and results are read back from the
 * store, from toasts and from the contacts provider.
 */
package com.velratro.android.security.BackupRestore;

import static com.velratro.android.security.registration.RegTests.pointServersAt;
import static com.velratro.android.security.registration.RegTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velratro.android.security.R;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.registration.RegTests;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.stubs.BackupServerStandIn;
import com.velratro.android.stubs.ContactsProviderStandIn;
import com.velratro.android.stubs.LicenceServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Both values are saved into the registration state and written into every uploaded backup;
     * the store's stored() lookup uses these two plus the label.
     */
    private static final String KEY = "ABCDEFGHIJKLMNOPQRST";
    private static final String MAIL = "owner@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackupServerStandIn store = new BackupServerStandIn();
    private final LicenceServerStandIn licence = new LicenceServerStandIn();
    private ContentResolver contacts;

    @Before
    public void setUp() throws Exception {
        // The registration singleton is reset before loading, so the e-mail saved here is the only
        // one in play; save() persists it for the screens built later.
        RegTests.resetRegistrationStatus();
        RegistrationStatus status = RegistrationStatus.load(app);
        status.setEmail(MAIL);
        status.save(app);
        BFUtils.setProductKey(app, KEY);
        // Each test starts new servers and tearDown stops them, so no backup carries over from one
        // test to the next.
        store.start(0);
        licence.start(0);
        // pointServersAt takes name and URL pairs. The four endpoints cover upload, listing,
        // download, and the key check that openBackupRestore waits on.
        pointServersAt("backupUrl", store.url(BackupServerStandIn.BACKUP),
                "backupListUrl", store.url(BackupServerStandIn.BACKUP_LIST),
                "restoreUrl", store.url(BackupServerStandIn.RESTORE),
                "checkKeyUrl", licence.url(LicenceServerStandIn.CHECK_KEY));
        // Registered before the resolver is fetched, so addContact, deviceContacts and the app's
        // own queries all reach this provider.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        contacts = app.getContentResolver();
        // Both permissions start granted; single tests deny one to take the permission paths.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() {
        store.stop();
        licence.stop();
    }

    /**
     * Inserts an empty raw contact and takes its id from the returned URI. It then adds one Data
     * row per non-null value, tagged with the name, phone or e-mail MIME type and holding the
     * value in DATA1. A null phone or e-mail leaves that row out, as for the second contact of the
     * first test.
     */
    private void addContact(String name, String phone, String email) {
        long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            if (row[1] != null) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                values.put(ContactsContract.Data.MIMETYPE, row[0]);
                values.put(ContactsContract.Data.DATA1, row[1]);
                contacts.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
    }

    /** The device's contacts as "name phones emails". */
    private List<String> deviceContacts() {
        // Each phone and e-mail list is printed with List.toString, so an entry looks like "name
        // [number] [address]", and a contact with no rows gives "[]".
        List<String> found = new ArrayList<>();
        try (Cursor people = contacts.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            while (people.moveToNext()) {
                // Column 0 is read as the contact id and column 1 as the name, because no
                // projection is passed and the provider's default column order is used.
                String id = people.getString(0);
                found.add(people.getString(1) + " " + values(Phone.CONTENT_URI, id) + " " + values(Email.CONTENT_URI, id));
            }
        }
        return found;
    }

    private List<String> values(android.net.Uri uri, String contactId) {
        List<String> values = new ArrayList<>();
        // Selects Phone or Email rows by contact_id and collects data1, which holds the number or
        // the address for both kinds.
        try (Cursor rows = contacts.query(uri, null, "contact_id = ?", new String[]{contactId}, null)) {
            while (rows.moveToNext()) {
                values.add(rows.getString(rows.getColumnIndex("data1")));
            }
        }
        return values;
    }

    /** Puts a backup into the store the way the app uploads one. */
    private void storeBackup(String label, String date, JsonObject... people) {
        // Builds the body the app uploads: contacts under backupcontent.Contact, an empty Sms
        // list, and the label, key, e-mail, date, type and contactCount at the top level.
        // contactCount is the number of persons passed, and the post must return 200, otherwise
        // the test fails here before any screen opens.
        JsonArray list = new JsonArray();
        for (JsonObject person : people) list.add(person);
        JsonObject content = new JsonObject();
        content.add("Contact", list);
        content.add("Sms", new JsonArray());
        JsonObject upload = new JsonObject();
        upload.addProperty("backupLabel", label);
        upload.addProperty("ProductKey", KEY);
        upload.addProperty("email", MAIL);
        upload.addProperty("last_backup_date", date);
        upload.addProperty("type", "2");
        upload.add("backupcontent", content);
        upload.addProperty("contactCount", people.length);
        assertEquals(200, HTTPManager.getInstance().post(store.url(BackupServerStandIn.BACKUP), upload.toString()).getStatusCode());
    }

    /**
     * A null phone or e-mail gives an empty array, not a missing key; the restore test removes
     * keys itself to model a missing list.
     */
    private static JsonObject person(String name, String phone, String email) {
        JsonObject person = new JsonObject();
        person.addProperty("ContactName", name);
        JsonArray phones = new JsonArray();
        if (phone != null) phones.add(phone);
        JsonArray mails = new JsonArray();
        if (email != null) mails.add(email);
        person.add("PhoneNumbers", phones);
        person.add("Email(s)", mails);
        return person;
    }

    private BackupRestoreActivity openBackupRestore() throws InterruptedException {
        // Waiting until the check key is stored means the screen's opening request has finished
        // before the test clicks anything.
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        waitFor(() -> BFUtils.getCheckKey(app) == 3333); // the refusing licence server's check key
        return screen;
    }

    @Test
    public void backupOfTwoContactsUnderALabelIsStoredAndShownWithDateAndCount() throws Exception {
        addContact("Alice", "+15550001", "alice@example.com");
        addContact("Bob", "+15550002", null);
        // The UserLabel extra becomes the backup's label, which the store lookup below uses.
        Intent intent = new Intent(app, Backup.class).putExtra("UserLabel", "home_Pixel");
        Backup backup = Robolectric.buildActivity(Backup.class, intent).setup().get();
        // Two contacts were added, so the count label reads 2 followed by the contact string.
        assertEquals("2 " + app.getString(R.string.contact), ((TextView) backup.findViewById(R.id.noOfContacts)).getText().toString());
        // The contact row is clicked before doBackup so that contacts are part of the backup; the
        // activity finishes once the upload is done, which waitFor polls for.
        backup.findViewById(R.id.contact_layout).performClick();
        backup.doBackup(null);
        waitFor(backup::isFinishing);

        // The upload is read back by key, e-mail and label; contacts keep insertion order, so
        // index 0 is the first one added.
        JsonObject stored = store.stored(KEY, MAIL, "home_Pixel");
        assertEquals(2, stored.get("contactCount").getAsInt());
        JsonArray people = stored.getAsJsonObject("backupcontent").getAsJsonArray("Contact");
        assertEquals("Alice", people.get(0).getAsJsonObject().get("ContactName").getAsString());
        assertEquals("+15550001", people.get(0).getAsJsonObject().getAsJsonArray("PhoneNumbers").get(0).getAsString());
        assertEquals("alice@example.com", people.get(0).getAsJsonObject().getAsJsonArray("Email(s)").get(0).getAsString());
        assertEquals("2 contacts backed up.", ShadowToast.getTextOfLatestToast());

        BackupRestoreActivity screen = openBackupRestore();
        // The screen shows, after a colon, the date the app put into its upload and the contact
        // count of that backup.
        assertEquals(": " + stored.get("last_backup_date").getAsString(), ((TextView) screen.findViewById(R.id.backupdt)).getText().toString());
        assertEquals(": 2 Contacts", ((TextView) screen.findViewById(R.id.nContacts)).getText().toString());
    }

    @Test
    public void backupsOfThisKeyAreListedWithTheirDatesAndTheChosenOneIsRestored() throws Exception {
        // Two backups of the same key under different labels. The dialog must show each label with
        // its date on a second line, recast to a 12-hour month/day/year form, so 18:30 becomes
        // 06:30 PM.
        storeBackup("home_Pixel", "2024-03-01 10:15:00", person("Alice", "+15550001", null));
        storeBackup("work_Pixel", "2024-03-02 18:30:00", person("Bob", "+15550002", null));
        // restore needs both contacts permissions: with READ_CONTACTS missing, it asks for both
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        BackupRestoreActivity screen = openBackupRestore();
        // doRestoreActivity fetches the label list in the background; waitFor polls until the
        // choice dialog and its list view exist.
        screen.doRestoreActivity(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);

        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        assertEquals("home_Pixel\n(03/01/2024 10:15 AM)", choice.getListView().getItemAtPosition(0).toString());
        assertEquals("work_Pixel\n(03/02/2024 06:30 PM)", choice.getListView().getItemAtPosition(1).toString());
        // Checking the second row and pressing OK picks that label. Because READ_CONTACTS is
        // denied, the screen asks for both permissions, and the test answers with both granted,
        // using the request code it recorded.
        choice.getListView().setItemChecked(1, true);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After the grant, the chosen label reaches Restore as the RestoreFile extra.
        Intent restore = shadowOf(screen).getNextStartedActivity();
        assertEquals(Restore.class.getName(), restore.getComponent().getClassName());
        assertEquals("work_Pixel", restore.getStringExtra("RestoreFile"));
    }

    @Test
    public void restoreInsertsTheBackedUpContactsWithTheirNumbersAndEmails() throws Exception {
        // The four people cover each shape: both lists filled, both empty, and a phone list or an
        // e-mail list whose key is removed entirely. Restore must treat a missing key like an
        // empty list.
        JsonObject dave = person("Dave", "+15550004", null), erin = person("Erin", null, "erin@example.com");
        dave.remove("Email(s)"); // a backup whose e-mail or phone list is left out
        erin.remove("PhoneNumbers");
        storeBackup("home_Pixel", "2024-03-01 10:15:00",
                person("Alice", "+15550001", "alice@example.com"), person("Carol", null, null), dave, erin);
        Intent intent = new Intent(app, Restore.class).putExtra("RestoreFile", "home_Pixel");
        // The contact row is clicked before doRestore; the success toast marks the end of the
        // background restore.
        Restore restore = Robolectric.buildActivity(Restore.class, intent).setup().get();
        restore.findViewById(R.id.contact_layout).performClick();
        restore.doRestore(null);
        waitFor(() -> app.getString(R.string.success_restore).equals(ShadowToast.getTextOfLatestToast()));

        List<String> device = deviceContacts();
        // Exactly four contacts shows that none was dropped or duplicated, and each entry checks
        // its phone and e-mail rows.
        assertEquals(4, device.size());
        assertTrue(device.toString(), device.contains("Alice [+15550001] [alice@example.com]"));
        // a contact without number or e-mail gets no empty rows
        assertTrue(device.toString(), device.contains("Carol [] []"));
        assertTrue(device.toString(), device.contains("Dave [+15550004] []"));
        assertTrue(device.toString(), device.contains("Erin [] [erin@example.com]"));
        // Restore also saves the backup's date into preferences.
        assertEquals("2024-03-01 10:15:00", BFUtils.getBackupDate(app));
    }

    @Test
    public void anEmptyBackupListStartsNothingOnOk() throws Exception {
        // Calls the list callback directly with an empty labelList, skipping the network, to check
        // the OK path when nothing can be chosen.
        BackupRestoreActivity screen = openBackupRestore();
        screen.new Callback().onTaskCompleted(new JSONObject("{\"status\":\"OK\",\"code\":\"200\",\"message\":{\"labelList\":[]}}"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, choice.getListView().getCount());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // OK with no rows must start no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restoreWithNothingStoredShowsTheServersMessage() throws Exception {
        // With nothing uploaded, the store's reply message is shown as a toast instead of a
        // dialog, and no screen is started.
        BackupRestoreActivity screen = openBackupRestore();
        screen.doRestoreActivity(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No backup is stored for this product key.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restoreButtonWithoutWriteContactsNeverStartsABackup() throws Exception {
        // WRITE_CONTACTS is denied and also recorded in the permissions preference store, so the
        // screen cannot ask for it again.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        BFUtils.saveInPrefStore(app, com.velratro.android.security.K7Application.PERMISSIONS_STATUS,
                Manifest.permission.WRITE_CONTACTS, true); // the user said "never ask again"
        BackupRestoreActivity screen = openBackupRestore();
        screen.doRestoreActivity(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Drains every started activity and fails if any of them is Backup; the only visible
        // result must be the permission-denied toast.
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            assertFalse(Backup.class.getName().equals(next.getComponent().getClassName()));
        }
        assertEquals(app.getString(R.string.perm_denied), ShadowToast.getTextOfLatestToast());
    }
}
