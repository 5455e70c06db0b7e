/*
 * Tests the nation-code picker end to end on Robolectric: the picker reached from the login
 * screen, its letter side bar, its search box and cancel button, and the database query behind the
 * list. The database is copied to a path relative to the working folder, so each test first makes
 * that folder and removes it afterwards. The list is read through its adapter, building each row's
 * view afresh, so the checks do not depend on which rows are laid out on screen.
 */
package com.zalmeren.eClass.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NationCode;
import com.zalmeren.eClass.db.NationCodeManager;
import com.zalmeren.eClass.sortlist.LetterSideBar;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.ShellTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The nation-code picker: search, letter bar, and the code handed back to the login screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NationCodeJobTest extends ShellTestBase {

    /**
     * NationCodeManager copies its database to "data/data/<package>/databases", a path relative to
     * the working folder, which on a device is "/" where the app's databases folder exists. Here
     * the test's working folder stands for "/": the folder is made for the test and removed after.
     */
    private final File root = new File("data");
    /**
     * Assigned in the before-step because the package name is only known from the app once the
     * test runs.
     */
    private File databases;

    @org.junit.Before
    public void databasesFolder() {
        databases = new File("data/data/" + app.getPackageName() + "/databases");
        // Failing when data/ is already there keeps the after-step from deleting a folder the test
        // did not make.
        if (root.exists()) throw new AssertionError("the working folder already holds data/");
        databases.mkdirs();
    }

    @After
    public void removeDatabasesFolder() {
        // Files go first because File.delete does not remove a folder that still holds anything.
        for (File f : databases.listFiles()) f.delete();
        // Climbs from databases up to "data" itself: "data" is relative, so its parent is null and
        // the loop ends once "data" is deleted.
        for (File d = databases; d != null && !d.equals(root.getParentFile()); d = d.getParentFile()) d.delete();
    }

    /**
     * One line per adapter row, each holding the texts of a freshly built row view joined by
     * spaces, so it also serves as the failure message of the checks.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(String.join(" ", texts(list.getAdapter().getView(i, null, list)))).append('\n');
        }
        return out.toString();
    }

    @Test
    public void searchAndPickACodeForTheLoginScreen() throws Exception {
        consented();
        SPUtils.put("first_check_version", true);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_country_area_code).performClick();
        // The login screen starts the picker for a result, so the picker is opened from the intent
        // it asked for, and its answer can later be handed back with answer().
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        NationCodeActivity picker = open(asked);
        ListView list = picker.findViewById(R.id.xlv_nation_code);
        // The rows appear only after the database load, so the test waits until more than 50 are
        // listed.
        waitFor("the nations", () -> list.getAdapter().getCount() > 50);
        assertTrue(rows(list), rows(list).contains("中国"));
        snapshot(picker, "nation-code");

        // the letter bar scrolls to the first nation of the letter touched
        LetterSideBar bar = picker.findViewById(R.id.letter_sidebar);
        // Touches the centre of the third slot from the bottom: with n letters the y is (n - 2.5)
        // / n of the bar's height. For example, with n = 27 that is 24.5 / 27 of the height, the
        // middle of slot 24 counting from 0.
        float y = (LetterSideBar.LETTERS.length - 0.5f - 2) / LetterSideBar.LETTERS.length * bar.getHeight();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The letter actually touched is read from the dialog the bar shows, so the check does not
        // depend on what the letter table holds.
        String letter = ((TextView) picker.findViewById(R.id.text_dialog)).getText().toString();
        // Falls back to the first visible row when no item is selected, so the check passes
        // whether the list jumps by selection or by scrolling.
        int first = list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
        assertTrue(letter + " at " + first, texts(list.getAdapter().getView(first, null, list)).toString().contains(letter));

        ((EditText) picker.findViewById(R.id.et_search_key)).setText("英国");
        // Typing in the search box filters the list straight away, with no wait, down to the
        // single match.
        assertEquals(rows(list), 1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        // Hands the finished picker's result to the login screen, which shows the code with a
        // leading "+".
        answer(login, picker);
        assertEquals("+44", ((TextView) login.findViewById(R.id.tv_country_area_code)).getText().toString());
    }

    /** Cancel clears a search first, and closes the picker only when the search is empty. */
    @Test
    public void cancelClearsTheSearchBeforeClosing() throws Exception {
        // Launched directly, not from the login screen, because only cancelling is checked here.
        NationCodeActivity picker = launch(NationCodeActivity.class, new Intent());
        ListView list = picker.findViewById(R.id.xlv_nation_code);
        waitFor("the nations", () -> list.getAdapter().getCount() > 50);
        // The full count is kept so the test can show that the first cancel restores every row.
        int all = list.getAdapter().getCount();
        ((EditText) picker.findViewById(R.id.et_search_key)).setText("Japan");
        assertEquals(1, list.getAdapter().getCount());
        picker.findViewById(R.id.tv_cancel_search).performClick();
        assertEquals(all, list.getAdapter().getCount());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.tv_cancel_search).performClick();
        assertTrue(picker.isFinishing());
    }

    /** A second lookup on the same manager gives its own rows only, not the first one's as well. */
    @Test
    public void aSecondQueryGivesOnlyItsOwnRows() {
        NationCodeManager manager = new NationCodeManager(app);
        SQLiteDatabase db = manager.openDatabase(app);
        String[] columns = {"ChineseCountryName", "EnglishCountryName", "NationCode"};
        // The first query's rows stay in the manager's reach; the second query must return only
        // its own single row, not the first one's as well.
        assertEquals(1, manager.query(db, columns, "EnglishCountryName = ?", new String[]{"Japan"}).size());
        List<NationCode> second = manager.query(db, columns, "EnglishCountryName = ?", new String[]{"United Kingdom"});
        db.close();
        assertEquals(1, second.size());
        assertEquals("44", second.get(0).getNationCode());
    }
}
