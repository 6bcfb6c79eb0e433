/*
 * Sets global Contants fields, stores two contacts through UserDao, then starts SearchDialog,
 * types a name prefix and checks the list it shows. A click on the single match must set the
 * friend fields and start ChatActivity.
 */
package com.meltabex.bglast.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat panel's search finds contacts by the start of their name and opens the chat with one.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

    @Test
    public void foundContactOpensTheChat() {
        // The DAO is built from this context, so the global must be set before the contacts are
        // stored.
        Contants.context = RuntimeEnvironment.getApplication();
        Contants.userID = "7";
        Contants.noteChat = 0;
        new UserDao(Contants.context).addUser(Arrays.asList(new User("42", "Ann", "2", "", "1", "hi", "1000"),
                new User("43", "Bob", "1", "", "1", "yo", "1000")));
        SearchDialog search = Robolectric.buildActivity(SearchDialog.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serarch)).setText("An");
        ListView list = (ListView) search.findViewById(R.id.lv_serarch_contants);
        assertEquals(1, list.getAdapter().getCount());

        // Clicks row 0 with a null view; the expected values show it is the contact with id 42.
        list.performItemClick(null, 0, 0);
        assertEquals("42", Contants.friendId);
        assertEquals("Ann", Contants.friendName);
        // Reads the next activity this screen started, as Robolectric recorded it.
        assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
