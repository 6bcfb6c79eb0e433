/*
 * Checks UserDao's unread counts for one contact and SysDao's registry of table names, under
 * Robolectric's SQLite. setUp sets user id 7, makes the dao and adds contact 42, and message
 * builds a message from 7 to 42 with the chosen isNew flag, so every count here concerns that one
 * contact.
 */
package com.meltabex.bglast.db;

import static org.junit.Assert.assertEquals;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.IDTable;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The chat store: unread messages make the badge total and the per-contact count, reading clears
 * them. Each user's table names are kept in the registry of SysDao.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    private UserDao dao;

    @Before
    public void setUp() {
        Contants.context = RuntimeEnvironment.getApplication();
        Contants.userID = "7";
        dao = new UserDao(Contants.context);
        // Contact 42 is stored first, so selectLeastUser has his row on which to report the count.
        dao.addUser(Arrays.asList(new User("42", "Ann", "2", "", "1", "hi", "1000")));
    }

    private static MessageInfo message(String msgId, String isNew) {
        return new MessageInfo(msgId, "7", "42", "hi", "", isNew, "1000", "0", null);
    }

    @Test
    public void unreadMessagesCountUntilRead() {
        dao.addMessage(message("m1", "1"));
        dao.addMessage(message("m2", "1"));
        dao.addMessage(message("m3", "0"));
        // Two of the three messages are new ("1"), giving a total of 2 and the same count on the
        // contact's row.
        assertEquals(2, dao.selectMsgCounts());
        assertEquals(2, dao.selectLeastUser().get(0).getMsgCount());

        // update is given m1 again and takes it out of the unread total, from 2 to 1.
        dao.update(message("m1", "1"));
        assertEquals(1, dao.selectMsgCounts());

        // updateIsNew clears every unread message of contact 42 at once.
        dao.updateIsNew("42");
        assertEquals(0, dao.selectMsgCounts());
        assertEquals(0, dao.selectLeastUser().get(0).getMsgCount());
    }

    @Test
    public void storeIsKeptPerUser() {
        dao.addMessage(message("m1", "1"));
        // A UserDao made while userID is 8 sees none of user 7's messages; on switching back, user
        // 7's one message is still there.
        Contants.userID = "8";
        assertEquals(0, new UserDao(Contants.context).selectMsgCounts());
        Contants.userID = "7";
        assertEquals(1, new UserDao(Contants.context).selectMsgCounts());
    }

    @Test
    public void registeredTableNamesCanBeChanged() {
        SysDao sys = new SysDao(Contants.context);
        // Two updates for id 9; the names from the later one are what selectTable reads back.
        sys.updateTable(new IDTable("9", "a", "amessage"));
        sys.updateTable(new IDTable("9", "b", "bmessage"));
        assertEquals("b", sys.selectTable("9").getTab_name());
        assertEquals("bmessage", sys.selectTable("9").getMsg_name());
    }
}
