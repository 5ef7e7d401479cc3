/*
 * Checks that two accounts signed in one after the other each keep their own message store file.
 * Alice's message centre is filled and torn down, she is signed out and her store closed, and then
 * Bob's centre fills his store. At the end both files are opened directly and their rows counted.
 * Alice's file name is captured while she is signed in, because storeName reads whichever account
 * AccountManager holds at the time of the call.
 */
package com.baidu.cloudenterprise.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.TestSession;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import stubdriver.Start;

/**
 * Sign-out closes the account's message store (the close_database uri, as
 * AccountDataResetTask sends it after AccountManager.logout2), so the next account's message
 * centre fills a store of its own and the first account's notices stay in its own.
 */
@RunWith(Start.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageStoreSignOutTest {

    /**
     * Shared by setUp, the test and the helpers that open database files by name.
     */
    private Application app;
    /**
     * Reassigned when Bob's screen is built, so tearDown only tears down the screen that is still
     * live.
     */
    private ActivityController<MessageNoticeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Resets the stub server through the system class loader, so the seeded notices are back
        // to their starting state whatever earlier tests changed.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void signingOutClosesTheStoreAndTheNextAccountGetsItsOwn() throws Exception {
        TestSession.signIn(app, "alice");
        // Taken now: after Bob signs in, storeName would return his file instead.
        String alice = storeName();
        controller = Robolectric.buildActivity(MessageNoticeActivity.class,
                new Intent(app, MessageNoticeActivity.class)).setup();
        final MessageNoticeActivity alices = controller.get();
        // The tab counts 3 + 4 + 6 add up to 13, the number of rows checked in Alice's file at the
        // end.
        MessageNoticeActivityTest.waitFor(() -> MessageNoticeActivityTest.rows(alices, 0) == 3
                && MessageNoticeActivityTest.rows(alices, 1) == 4 && MessageNoticeActivityTest.rows(alices, 2) == 6);
        // Her screen's jobs (the shown tab marked read) end before she signs out.
        Start.awaitBackgroundWork();
        // Alice's screen is destroyed before sign-out, so only one message centre is live at a
        // time.
        controller.pause().stop().destroy();

        // Read before logout2 and used to build the MessageDbOperations that closes the signed-out
        // account's store.
        String userName = AccountManager.getInstance().getUserName();
        AccountManager.getInstance().logout2(app);
        new MessageDbOperations(userName).closeDatabase(app);

        TestSession.signIn(app, "bob");
        controller = Robolectric.buildActivity(MessageNoticeActivity.class,
                new Intent(app, MessageNoticeActivity.class)).setup();
        final MessageNoticeActivity bobs = controller.get();
        // Bob's tab counts 1 + 2 add up to 3, the row count checked in his own file.
        MessageNoticeActivityTest.waitFor(() -> MessageNoticeActivityTest.rows(bobs, 1) == 1
                && MessageNoticeActivityTest.rows(bobs, 2) == 2);
        // Tab 0 is checked only after the wait, because the wait condition covers tabs 1 and 2
        // alone.
        assertEquals(0, MessageNoticeActivityTest.rows(bobs, 0));

        assertEquals(13, rowsIn(alice));
        // storeName now resolves to Bob's file, because he is the signed-in account.
        assertEquals(3, rowsIn(storeName()));
    }

    /** The file of the signed-in account's message store (MessageDatabaseHelper's name). */
    private static String storeName() {
        AccountManager account = AccountManager.getInstance();
        // Two accounts with different stokens or company ids get different file names, which is
        // what keeps their notices apart.
        return "message_" + account.getStoken() + "_" + account.getCompanyId() + ".db";
    }

    private int rowsIn(String name) {
        // Opens the file read-only by its path, bypassing the provider, so any account's file can
        // be counted whoever is signed in.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // No filter is applied, so every stored notice of every type is counted.
            Cursor cursor = db.rawQuery("SELECT message_id FROM message_info", null);
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        } finally {
            // The nested finally blocks close the cursor before the database, and they still close
            // the database if the query throws.
            db.close();
        }
    }
}
