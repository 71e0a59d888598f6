/*
 * Tests MainActivity end to end under Robolectric, with a temporary folder mounted as external
 * storage. Most tests call start, which creates the wanted files and folders, writes the app's
 * SharedPreferences and relaunches the activity on that storage. The helpers then read rows by
 * building them from the list adapter, find showing dialogs by title, click buttons or menu items,
 * and advance the main looper so that posted work has finished before each assertion. Dialog state
 * lives in ShadowDialog's static record, which launch clears, so a test that relaunches only sees
 * the dialogs of its latest launch.
 */
package tortatec.apps.quicklockfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh folder for each test. It serves as the external storage root, and every relative
     * path in the tests resolves against it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Both fields are replaced on every relaunch, so helpers always act on the newest activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    // Mounts external storage at the folder and launches MainActivity as the launcher does
    static ActivityController<MainActivity> launch(File folder) {
        // Without this reset, getLatestDialog and showing() would still report dialogs from an
        // earlier launch in the same test.
        ShadowDialog.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // any dialog is inspected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Lets work posted during startup run before the caller looks at the screen, such as the
        // ad stubs' onAdLoaded callbacks.
        idle();
        return controller;
    }

    /**
     * Returns the dialogs that are still on screen, in the order they were first shown. The
     * contains check stops a dialog that was shown more than once, such as the password gate after
     * pause and resume, from being listed twice.
     */
    static List<Dialog> showing() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /**
     * AlertDialog titles come from the shadow, and String.valueOf turns a missing one into "null".
     * Any other dialog is looked up through SweetAlert's title view, and "" comes back when it has
     * none, as for the interstitial placeholder Dialog.
     */
    static String title(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
        }
        TextView title = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        return title == null ? "" : title.getText().toString();
    }

    private static void idle() {
        // Runs every task on the paused main looper that falls due within the next two seconds,
        // including delayed ones. Anything scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Makes the entries (a trailing / makes a folder), saves the preferences and launches the app on them
    private void start(int openCount, String password, String... paths) throws Exception {
        for (String path : paths) {
            File file = file(path);
            // Creates parent folders so nested entries work: "a/inner/" first makes "a".
            file.getParentFile().mkdirs();
            // File drops a trailing separator, so the string itself is the only record of whether
            // a folder was meant.
            if (path.endsWith("/")) {
                file.mkdir();
            } else {
                // Files are made empty, so they show a size of "0 B".
                file.createNewFile();
            }
        }
        // commit() writes synchronously, so the values are stored before relaunch reads them. A
        // null password leaves "rpqlpass" unset, which is the case where the app asks for a new
        // password. Tests that want the first-start dialogs call relaunch without start.
        SharedPreferences.Editor edit = prefs().edit().putBoolean("firstTime", true).putInt("openCount", openCount);
        if (password != null) {
            edit.putString("rpqlpass", password);
        }
        edit.commit();
        relaunch();
    }

    private void relaunch() {
        controller = launch(storage.getRoot());
        activity = controller.get();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name has to match the one the app reads, or the saved
        // values have no effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    private File file(String path) {
        return new File(storage.getRoot(), path);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : showing()) {
            titles.add(title(dialog));
        }
        return titles;
    }

    private Dialog dialog(String title) {
        for (Dialog dialog : showing()) {
            if (title(dialog).equals(title)) {
                return dialog;
            }
        }
        // The message lists the titles that are showing, which makes a wrong title easy to spot.
        throw new AssertionError(title + " is not showing: " + titles());
    }

    private static String latest() {
        // The most recently shown dialog, even if it has since been dismissed.
        return title(ShadowDialog.getLatestDialog());
    }

    private static String content() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text))
                .getText().toString();
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    private static void ok(AlertDialog dialog, String text) {
        // Dialogs with a password field get the text typed there. Otherwise the dialog's whole
        // custom view is taken as the EditText, as in Rename and Create New. Either way the
        // positive button is then clicked.
        EditText field = (EditText) shadowOf(dialog).getView().findViewById(R.id.password);
        (field == null ? (EditText) shadowOf(dialog).getView() : field).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.filesList);
    }

    private View row(int pos) {
        // Builds a new row from the adapter with no view to reuse. It reflects the adapter's
        // current data and is not the view on screen, yet the listeners on it still act on the
        // app.
        return list().getAdapter().getView(pos, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(text(row(i), R.id.fileName));
        }
        return names;
    }

    private List<Boolean> highlighted() {
        List<Boolean> highlighted = new ArrayList<Boolean>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Throws ClassCastException if a row background is not a ColorDrawable.
            highlighted.add(((ColorDrawable) row(i).getBackground()).getColor() == MyConstants.SELECTED_BG_COLOR);
        }
        return highlighted;
    }

    private static int image(View view) {
        // The resource id the drawable was loaded from, which lets tests compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void tap(String name) {
        // The position is the index of the displayed name. A name that is not listed gives -1.
        int pos = names().indexOf(name);
        list().performItemClick(row(pos), pos, 0);
        idle();
    }

    private void press(String name) {
        int pos = names().indexOf(name);
        // Calls the long-click listener directly and does not idle afterwards. The tap or option
        // that follows does the idling.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(pos), pos, 0);
    }

    private void option(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int optionsBar() {
        // The visibility of the bar that holds the selection actions.
        return activity.findViewById(R.id.viewSwitcher).getVisibility();
    }

    private List<String> pathParts() {
        LinearLayout path = (LinearLayout) activity.findViewById(R.id.pathIndicator);
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < path.getChildCount(); i++) {
            parts.add(((TextView) path.getChildAt(i)).getText().toString());
        }
        return parts;
    }

    @Test
    public void startListsStorageUnderTitleAndPath() throws Exception {
        start(1, "pw", "sub/");
        assertEquals("QuickLock", activity.getSupportActionBar().getTitle().toString());
        // "root" is followed by each name element of the absolute storage path, for example
        // /tmp/junit1 gives root, tmp, junit1.
        List<String> parts = new ArrayList<String>(asList("root"));
        for (Path part : storage.getRoot().toPath()) {
            parts.add(part.toString());
        }
        assertEquals(parts, pathParts());
        assertEquals(asList("sub"), names());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        tap("sub");
        // Entering the empty folder "sub" shows the empty-list view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void firstStartShowsTipThenSetPassword() {
        relaunch();
        assertTrue(titles().containsAll(asList("TIP", "Set new password")));
        // The password dialog is dismissed through the activity's field first. Confirming the tip
        // then brings that dialog back, so it ends up the only one showing.
        activity.passChangeDialog.dismiss();
        confirm(dialog("TIP"));
        assertEquals(asList("Set new password"), titles());
    }

    @Test
    public void passwordGateBlocksUntilRightPasswordAndExitFinishes() throws Exception {
        start(1, "pw");
        AlertDialog gate = (AlertDialog) dialog("Enter password");
        ok(gate, "no");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and clears the field, and the gate stays open.
        assertEquals("", ((EditText) gate.findViewById(R.id.password)).getText().toString());
        assertTrue(gate.isShowing());
        ok(gate, "pw");
        assertFalse(gate.isShowing());
        // Pausing and resuming brings the gate back, so the password is asked again after
        // returning to the app.
        controller.pause().resume();
        assertTrue(gate.isShowing());
        gate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setPasswordNeedsTwoEqualFieldsThenSavesIt() throws Exception {
        start(1, null);
        AlertDialog set = (AlertDialog) dialog("Set new password");
        EditText newPassword = (EditText) set.findViewById(R.id.newPassword);
        EditText confirmPassword = (EditText) set.findViewById(R.id.confirmPassword);
        // The toasts are read straight after each click, with no idle. The three clicks cover an
        // empty field, a mismatch and finally a match.
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Password field is empty.", ShadowToast.getTextOfLatestToast());
        newPassword.setText("pw");
        confirmPassword.setText("px");
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Field values don't match.", ShadowToast.getTextOfLatestToast());
        newPassword.setText("pw");
        confirmPassword.setText("pw");
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("pw", prefs().getString("rpqlpass", null));
        assertEquals("Success", latest());
        assertFalse(set.isShowing());
    }

    @Test
    public void changePasswordAsksForTheCurrentOneFirst() throws Exception {
        start(1, "pw");
        shadowOf(activity).clickMenuItem(R.id.passwordChange);
        ok((AlertDialog) dialog("Current Password"), "no");
        assertEquals("Wrong Password", latest());
        shadowOf(activity).clickMenuItem(R.id.passwordChange);
        ok((AlertDialog) dialog("Current Password"), "pw");
        assertTrue(titles().contains("Set new password"));
    }

    @Test
    public void browseFoldersThroughRowsPathAndBack() throws Exception {
        start(1, "pw", "B/", "a/inner/", "b.txt", "C.txt");
        // Folders come before files, and each group is sorted ignoring case: a, B, then b.txt,
        // C.txt.
        List<String> top = asList("a", "B", "b.txt", "C.txt");
        assertEquals(top, names());
        tap("a");
        assertEquals(asList("inner"), names());
        List<String> parts = pathParts();
        assertEquals("a", parts.get(parts.size() - 1));
        ((LinearLayout) activity.findViewById(R.id.pathIndicator)).getChildAt(0).performClick();
        assertEquals(asList("root"), pathParts());
        assertTrue(names().contains(parts.get(1)));
        // Back steps through the folders in the order they were visited, in reverse: root, then a,
        // then the storage folder, and then the activity finishes.
        activity.onBackPressed();
        assertEquals(asList("inner"), names());
        activity.onBackPressed();
        assertEquals(top, names());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openFileViewsItByItsTypeUnlessLocked() throws Exception {
        start(1, "pw", "a.pdf", "b.qqq", "c.txt.rpql");
        tap("a.pdf");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file("a.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());
        tap("b.qqq");
        assertEquals("*/*", shadowOf(activity).getNextStartedActivity().getType());
        tap("c.txt.rpql");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This file is locked", content());
        // From here on, startActivity throws when nothing handles the intent, and the app reports
        // that it cannot open the file.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap("a.pdf");
        assertEquals("Unable to open file", content());
    }

    @Test
    public void rowsShowNameSizeTypeAndKey() throws Exception {
        // Created before start, with 2048 bytes, so its row shows "2 KB".
        Files.write(storage.newFile("a.pdf").toPath(), new byte[2048]);
        start(1, "pw", "two/x", "two/y", "one/x", "none/", "b.rpql");
        assertEquals(asList("none", "one", "two", "a.pdf", "b.rpql"), names());
        List<String> sizes = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            sizes.add(text(row(i), R.id.fileSize));
        }
        // A folder's size counts its entries: "0 file", "1 file" and then "2 files".
        assertEquals(asList("0 file", "1 file", "2 files", "2 KB", "0 B"), sizes);
        assertEquals(R.drawable.folder_icon, image(row(0).findViewById(R.id.fileTypeImage)));
        assertEquals(R.drawable.pdf_icon, image(row(3).findViewById(R.id.fileTypeImage)));
        assertEquals(R.drawable.key_open, image(row(3).findViewById(R.id.fileLockImage)));
        assertEquals(R.drawable.key_closed, image(row(4).findViewById(R.id.fileLockImage)));
    }

    @Test
    public void openKeyLocksFileButNotFolder() throws Exception {
        start(1, "pw", "d/", "a.txt", "b.txt", "b.txt.rpql");
        // Row 1 is a.txt, since d is listed first. Locking it renames it to a.txt.rpql and swaps
        // the key to closed on the same view.
        View key = row(1).findViewById(R.id.fileLockImage);
        key.performClick();
        assertTrue(file("a.txt.rpql").exists());
        assertFalse(file("a.txt").exists());
        assertEquals(R.drawable.key_closed, image(key));
        // The folder's key does nothing. b.txt cannot be locked because b.txt.rpql already exists,
        // so both names stay in the list.
        row(0).findViewById(R.id.fileLockImage).performClick();
        row(2).findViewById(R.id.fileLockImage).performClick();
        assertEquals("Failed to lock file.", content());
        assertTrue(file("b.txt").exists());
        assertEquals(asList("d", "a.txt.rpql", "b.txt", "b.txt.rpql"), names());
    }

    @Test
    public void closedKeyUnlocksFileWithTheRightPassword() throws Exception {
        start(1, "pw", "a.txt.rpql", "b.rpql", "c.txt", "c.txt.rpql");
        View key = row(0).findViewById(R.id.fileLockImage);
        key.performClick();
        ok((AlertDialog) dialog("Unlock file"), "no");
        assertEquals("Wrong Password", latest());
        key.performClick();
        ok((AlertDialog) dialog("Unlock file"), "pw");
        assertEquals("File Unlocked", latest());
        assertTrue(file("a.txt").exists());
        assertEquals(R.drawable.key_open, image(key));
        // After the unlock, row 3 is c.txt.rpql. It fails because c.txt already exists, and the
        // locked file is kept.
        row(3).findViewById(R.id.fileLockImage).performClick();
        ok((AlertDialog) dialog("Unlock file"), "pw");
        assertEquals("Failed to unlock file.", content());
        assertTrue(file("c.txt.rpql").exists());
        // With no password saved, a locked file's key asks for a new password instead of
        // unlocking.
        prefs().edit().remove("rpqlpass").commit();
        row(1).findViewById(R.id.fileLockImage).performClick();
        assertTrue(titles().contains("Set new password"));
    }

    @Test
    public void longPressSelectsTapsToggleAndSelectAllSelectsEverything() throws Exception {
        start(1, "pw", "a.txt", "b.txt", "c.rpql");
        // The options menu is read from the activity's private field "myMenu".
        Menu menu = ReflectionHelpers.getField(activity, "myMenu");
        press("a.txt");
        assertEquals(View.VISIBLE, optionsBar());
        assertTrue(menu.findItem(R.id.selectAllMenu).isVisible());
        tap("b.txt");
        assertEquals(asList(true, true, false), highlighted());
        // Once selection mode is on, taps toggle entries. Clearing the last selection hides both
        // the bar and the Select All item.
        tap("a.txt");
        tap("b.txt");
        assertEquals(View.GONE, optionsBar());
        assertFalse(menu.findItem(R.id.selectAllMenu).isVisible());
        press("c.rpql");
        // A locked file cannot be selected with a long press, so the app shows a message instead.
        assertEquals("This file is locked.", content());
        press("a.txt");
        shadowOf(activity).clickMenuItem(R.id.selectAllMenu);
        assertEquals(asList(true, true, true), highlighted());
        // A second Select All clears the whole selection and leaves selection mode.
        shadowOf(activity).clickMenuItem(R.id.selectAllMenu);
        assertEquals(asList(false, false, false), highlighted());
        assertEquals(View.GONE, optionsBar());
    }

    @Test
    public void deleteRemovesSelectionWithContentsButKeepsLockedFiles() throws Exception {
        start(1, "pw", "a.txt", "d/x.txt", "e/k.rpql");
        press("a.txt");
        tap("d");
        option(R.id.delete_option_image);
        // The count is 2: the file a.txt and the folder d, which is deleted with its contents.
        assertEquals("Are you sure you want to delete 2 file(s) ?", content());
        confirm(ShadowDialog.getLatestDialog());
        assertFalse(file("a.txt").exists());
        assertFalse(file("d").exists());
        assertEquals("Files Deleted successfully", latest());
        assertEquals(asList("e"), names());
        press("e");
        option(R.id.delete_option_image);
        confirm(ShadowDialog.getLatestDialog());
        assertTrue(file("e/k.rpql").exists());
        assertEquals("Delete Failed ", latest());
        // The folder e keeps its locked file, so neither is deleted. The failure lists the paths
        // that could not be removed, one per line, the locked file before its folder.
        assertEquals("k.rpql\ne\n", content());
    }

    @Test
    public void renameTakesOneEntryAndReportsFailure() throws Exception {
        start(1, "pw", "a.txt", "b.txt");
        press("a.txt");
        tap("b.txt");
        option(R.id.rename_option_image);
        assertEquals("Cannot rename multiple files", content());
        // Tapping b.txt again deselects it, leaving a.txt as the only entry to rename.
        tap("b.txt");
        option(R.id.rename_option_image);
        ok((AlertDialog) dialog("Rename"), "c.txt");
        assertEquals(asList("b.txt", "c.txt"), names());
        press("b.txt");
        option(R.id.rename_option_image);
        // The rename fails because the folder "no" does not exist, and b.txt keeps its name.
        ok((AlertDialog) dialog("Rename"), "no/b.txt");
        assertEquals("Failed to rename file.", content());
        assertTrue(file("b.txt").exists());
    }

    @Test
    public void movePastesIntoTheListedFolderUnlessTheNameExists() throws Exception {
        start(1, "pw", "d/b.txt", "a.txt", "b.txt");
        press("a.txt");
        tap("b.txt");
        option(R.id.move_option_image);
        tap("d");
        option(R.id.paste_option_image);
        assertTrue(file("d/a.txt").exists());
        assertFalse(file("a.txt").exists());
        // a.txt moves into d, but b.txt fails because d already has a b.txt. The listing is now
        // d's, showing both names.
        assertEquals("Move Failed", latest());
        assertEquals("b.txt\n", content());
        assertEquals(asList("a.txt", "b.txt"), names());
        activity.onBackPressed();
        press("b.txt");
        option(R.id.move_option_image);
        // Cancel drops the pending move, so the later paste leaves b.txt where it is.
        option(R.id.cancel_option_image);
        assertEquals(View.GONE, optionsBar());
        tap("d");
        option(R.id.paste_option_image);
        assertTrue(file("b.txt").exists());
    }

    @Test
    public void copyPastesFoldersWithTheirContentsInTheBackground() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTask work waits in this executor until runAll. That leaves time to dismiss the
        // Copying dialog and go back while the copy is still pending.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        start(1, "pw", "d/", "f/in/x.txt");
        Files.write(file("f/in/x.txt").toPath(), "data".getBytes());
        for (int i = 0; i < 2; i++) {
            press("f");
            option(R.id.copy_option_image);
            tap("d");
            option(R.id.paste_option_image);
            // The cancel button only closes the dialog. The copy itself still runs when the
            // executor is drained.
            dialog("Copying").findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
            idle();
            activity.onBackPressed();
            executor.runAll();
            idle();
        }
        assertEquals("data", new String(Files.readAllBytes(file("d/f/in/x.txt").toPath())));
        // The first round succeeds and the second fails because d/f now exists. The success dialog
        // is therefore searched for among all the dialogs shown, not just the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> title(d).equals("Copy completed")));
        assertEquals("Copy Failed", latest());
        assertEquals("f\n", content());
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception {
        start(1, "pw", "a.txt", "b.txt");
        press("a.txt");
        tap("b.txt");
        option(R.id.share_option_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The stream Uris are listed in selection order.
        assertEquals(asList(Uri.fromFile(file("a.txt")), Uri.fromFile(file("b.txt"))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private void create(int which, String name) {
        shadowOf(activity).clickMenuItem(R.id.createNewFile);
        // Item 0 makes a file and item 1 a folder, and the name is then typed into the next alert
        // dialog.
        shadowOf((AlertDialog) dialog("Create New")).clickOnItem(which);
        ok(ShadowAlertDialog.getLatestAlertDialog(), name);
    }

    @Test
    public void createMakesANewFileOrFolderOnce() throws Exception {
        start(1, "pw");
        create(0, "n.txt");
        create(1, "nd");
        assertTrue(file("n.txt").isFile());
        assertTrue(file("nd").isDirectory());
        assertEquals(asList("nd", "n.txt"), names());
        // Creating the same names a second time fails for both the file and the folder.
        create(0, "n.txt");
        assertEquals("Failed to create file", content());
        create(1, "nd");
        assertEquals("Failed to create folder", content());
    }

    @Test
    public void ratePromptOnEverySecondStartUntilRated() throws Exception {
        start(1, "pw");
        // No prompt appears with an openCount of 1. The relaunch that follows does show it.
        assertFalse(titles().contains("Rate QuickLock"));
        relaunch();
        confirm(dialog("Rate QuickLock"));
        assertEquals(Uri.parse(MyConstants.RATE_URL_MARKET), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(prefs().getBoolean("rated", false));
        start(4, "pw");
        assertFalse(titles().contains("Rate QuickLock"));
        prefs().edit().remove("rated").commit();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.RATE_URL_BROWSER));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        // Only the browser intent resolves now, so starting the market Uri fails and the app falls
        // back to the browser address.
        shadowOf(activity.getApplication()).checkActivities(true);
        start(2, "pw");
        confirm(dialog("Rate QuickLock"));
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialOnEveryThirdStart() throws Exception {
        start(2, "pw");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Only the interstitial placeholder's class is exactly Dialog, since AlertDialog and
        // SweetAlert dialogs are subclasses. The banner shows once the stub's load has been
        // reported.
        assertFalse(showing().stream().anyMatch(d -> d.getClass() == Dialog.class));
        relaunch();
        assertTrue(showing().stream().anyMatch(d -> d.getClass() == Dialog.class));
    }

    @Test
    public void calcSizeMovesUpAUnitAt1024() {
        FilesListAdapter adapter = new FilesListAdapter();
        assertEquals("1023 B", adapter.calcSize(1023, 0));
        assertEquals("1 KB", adapter.calcSize(1024, 0));
        // 1048575 bytes is 1023.999 KB, which rounds to 1024 and so moves up to MB. 1L << 50 is
        // 1024 TB, which is beyond the largest unit.
        assertEquals("1 MB", adapter.calcSize(1024 * 1024 - 1, 0));
        assertEquals("1 GB", adapter.calcSize(1L << 30, 0));
        assertEquals("1023 TB", adapter.calcSize(1023L << 40, 0));
        assertEquals("Very Large File", adapter.calcSize(1L << 50, 0));
    }

    @Test
    public void resolveTypeMapsExtensionsToIcons() {
        FilesListAdapter adapter = new FilesListAdapter();
        String[] names = {"a.pdf", "a.txt", "a.jpg", "a.png", "a.mp4", "a.avi", "a.mp3", "a.wmv", "a.aac", "a.zip",
                "a.rar", "a.rpql", "a.doc"};
        int[] icons = {R.drawable.pdf_icon, R.drawable.text_icon, R.drawable.image_icon, R.drawable.image_icon,
                R.drawable.video_icon, R.drawable.video_icon, R.drawable.songs_icon3, R.drawable.songs_icon3,
                R.drawable.songs_icon3, R.drawable.zip_icon2, R.drawable.zip_icon2, R.drawable.lock,
                R.drawable.unknown_icon};
        for (int i = 0; i < names.length; i++) {
            // Passing the name as the assertion message shows which extension failed.
            assertEquals(names[i], icons[i], adapter.resolveType(new File(names[i])));
        }
    }
}
