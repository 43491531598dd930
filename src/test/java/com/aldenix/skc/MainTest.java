/*
 * Robolectric tests that launch Main through the package's launcher intent and drive it the way a
 * user would: click type buttons, list rows, the option menu, and the app and contact pickers. The
 * results are checked in the CondivisioneFile preferences, the dialogs shown, the toasts, and the
 * intents and services that the shadow application records. ContactsProvider answers the contacts
 * query from a fixed table. pickCallContact grants permissions, reports overlays as allowed and
 * runs AsyncTask inline before clicking a row.
 */
package com.aldenix.skc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldenix.skc.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Main started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    private Application app;
    private ActivityController<Main> controller;
    private Main main;
    private ListView list;
    private CondivisioneFile cf;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        cf = new CondivisioneFile(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the full create, start, resume and visible sequence, so the window is laid
        // out and can be drawn.
        controller = Robolectric.buildActivity(Main.class, launcher).setup();
        main = controller.get();
        list = main.findViewById(R.id.listView);
    }

    private View row(int position) {
        // A fresh row is built on each call with no convertView, so it always reflects the
        // adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    private boolean checked(int position) {
        // The row's radio button shows whether that row's action is the one stored for the current
        // click type.
        return ((RadioButton) row(position).findViewById(R.id.radioButton1)).isChecked();
    }

    /** The start command of README: prints Main's title and rows and saves a picture of it. */
    @Test
    public void startsFromLauncher() throws Exception {
        System.out.println("Title: " + main.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("Row " + i + ": " + list.getAdapter().getItem(i));
        View decor = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the picture matches the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes the
        // stream throw.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A fresh preferences file starts on click type 0, which gives this title.
        assertEquals("Single click", main.getTitle());
        // 18 rows: arrayScelta's positions 0 to 17, which are the no-action row plus the switch
        // cases of MediaButtonIntentReceiver.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Wi-fi", ((TextView) row(2).findViewById(R.id.text)).getText().toString());
        // The last row, battery temperature, must carry an icon.
        assertNotNull(((android.widget.ImageView) row(17).findViewById(R.id.imageView1)).getDrawable());
        assertTrue(checked(0));
        // No su on this machine: the root rows are disabled, the others not.
        assertFalse(row(1).isEnabled());
        assertFalse(row(13).isEnabled());
        assertTrue(row(2).isEnabled());
        // Main started MainService because no instance was running in the test.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void actionIsStoredForTheChosenClickType() {
        // Choosing double click first makes the row click store its action under DOPPIO_CLICK
        // only.
        main.findViewById(R.id.buttonDoppio).performClick();
        assertEquals("Double click", main.getTitle());
        row(2).performClick();
        assertEquals("Wi-fi", cf.getPreferencesData(CondivisioneFile.DOPPIO_CLICK));
        // An untouched slot reads No action.
        assertEquals("No action", cf.getPreferencesData(CondivisioneFile.SINGOLO_CLICK));

        main.findViewById(R.id.buttonSingolo).performClick();
        assertEquals(0, cf.getTypeClick());
        // Switching back to single click redraws the list from that slot's stored action, so row 2
        // is no longer checked.
        assertFalse(checked(2));
        main.findViewById(R.id.buttonDoppio).performClick();
        assertTrue(checked(2));
        assertFalse(checked(0));
    }

    @Test
    public void launchAnAppPickerStoresThePackageForTheTitleSlot() {
        // canDrawOverlays is reported as granted and AsyncTask bodies run on the calling thread,
        // so the picker is ready once the main looper idles.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.findViewById(R.id.buttonLungo).performClick();
        // Row 14 is Launch an app; with long click chosen, the pick goes to slot 3.
        row(14).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Picking the first entry must store this app's package for slot 3.
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals(app.getPackageName(), cf.getAddedApp(3));
        assertEquals("Launch an app", cf.getPreferencesData(CondivisioneFile.LUNGO_CLICK));
    }

    /** Answers the phone query of CaricaContatti with the rows in {@link #contacts}. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Rows of name and number; each test assigns them before the provider is registered.
         */
        static String[][] contacts = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only these two columns are returned, whatever projection, selection or sort order
            // the caller asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] contact : contacts)
                cursor.addRow(contact);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void pickCallContact() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Registered under the contacts authority, so queries there reach ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Row 15 is Call contact; the click type is still single, so slot 0 receives the number.
        row(15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callContactPickerStoresNameAndNumber() {
        ContactsProvider.contacts = new String[][]{{"Anna", "+39 055 123"}};
        pickCallContact();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals("+39 055 123", cf.getAddedPhoneNumber(0));
    }

    @Test
    public void callContactWithoutContactsShowsToast() {
        ContactsProvider.contacts = new String[][]{};
        pickCallContact();
        // An empty table must end in the no-contacts toast.
        assertEquals(app.getString(R.string.error_no_contacts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proDialogOpensStorePageAndStaysClosedOnResume() {
        shadowOf(main).clickMenuItem(R.id.action_pro);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView recycler = dialog.findViewById(R.id.recyclerViewDialog);
        // Two rows, one per arrayPro entry.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(app.getResources().getStringArray(R.array.arrayPro)[0],
                ((TextView) recycler.getChildAt(0).findViewById(R.id.textViewListDialog)).getText().toString());

        // The negative button must start a VIEW intent for the pro package's store page and
        // dismiss the dialog.
        dialog.findViewById(R.id.btnNegativeDialog).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.aldenix.skc_pro", store.getDataString());
        assertFalse(dialog.isShowing());

        // A full pause, stop, restart and resume cycle must not bring the dismissed dialog back.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Closed with the back key, the dialog is gone and does not come back with the screen.
        shadowOf(main).clickMenuItem(R.id.action_pro);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the current activity and a recreated one must hold no fragment tagged "pro".
        assertNull(main.getFragmentManager().findFragmentByTag("pro"));
        assertNull(controller.recreate().get().getFragmentManager().findFragmentByTag("pro"));
    }
}
