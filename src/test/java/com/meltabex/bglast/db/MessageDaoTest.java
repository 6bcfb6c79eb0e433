/*
 * Stores messages through both addMessage and addMessages, then reads them back by contact and by
 * their new flag under Robolectric's SQLite.
 */
package com.meltabex.bglast.db;

import static org.junit.Assert.assertEquals;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.MessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The message table of MessageDao: stored messages are read back by conversation and by isNew.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private MessageDao dao;

    @Before
    public void setUp() {
        Contants.context = RuntimeEnvironment.getApplication();
        // Set before the dao is made; the chat store test shows its tables are chosen per user id.
        Contants.userID = "7";
        dao = new MessageDao(Contants.context);
    }

    @Test
    public void storedMessagesAreReadBack() {
        dao.addMessage(new MessageInfo("m1", "7", "42", "hi", "", "1", "1000", "0", null));
        dao.addMessages(Arrays.asList(new MessageInfo("m2", "42", "7", "hello", "", "0", "1001", "1", "u"),
                new MessageInfo("m3", "7", "43", "other", "", "1", "1002", "0", null)));
        // Messages to and from contact 42 both come back, m1 sent and m2 received, in the order
        // they were added; m3, sent to 43, is left out.
        List<MessageInfo> chat = dao.selectMessage("42");
        assertEquals(2, chat.size());
        assertEquals("hi", chat.get(0).getContent());
        assertEquals("hello", chat.get(1).getContent());
        assertEquals("u", chat.get(1).getUrl());
        // Returns m1 and m3, the two stored with "1" as their sixth argument, across both
        // conversations.
        List<MessageInfo> unread = dao.selectMessageNew("1");
        assertEquals(2, unread.size());
        assertEquals("m3", unread.get(1).getMsgId());
    }
}
