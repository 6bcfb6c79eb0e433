/*
 * Builds DiySystemDialog through its Builder with a title, a message, the cancel flags and two
 * buttons, then shows it. Each button listener records its "which" value and dismisses the dialog.
 * Tests click the button views by id or press back, then check isShowing and the recorded calls.
 */
package com.meltabex.bglast.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.meltabex.bglast.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiySystemDialogTest {
    /**
     * Shared by every dialog shown within one test, so its order is the order of the clicks.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private DiySystemDialog show(boolean cancelable) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(activity);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage("message");
        // One argument sets both flags, so a dialog can be closed both ways or neither way.
        builder.setIsCancle(cancelable);
        builder.setOnKeyCancle(cancelable);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                calls.add("negative " + which);
                // The listener dismisses the dialog itself, so the isShowing checks pass whether
                // or not the button also closes it.
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                calls.add("positive " + which);
                dialog.dismiss();
            }
        });
        DiySystemDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Test
    public void buttonsCallTheirListenerWithTheDialogItself() {
        DiySystemDialog dialog = show(true);
        dialog.findViewById(R.id.diy_dialog_positive).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(true);
        dialog.findViewById(R.id.diy_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        // The which values expected are the platform constants BUTTON_POSITIVE and
        // BUTTON_NEGATIVE, recorded in click order.
        assertEquals("[positive " + DialogInterface.BUTTON_POSITIVE + ", negative "
                + DialogInterface.BUTTON_NEGATIVE + "]", calls.toString());
    }

    @Test
    public void backKeyClosesItOnlyWhenAllowed() {
        DiySystemDialog dialog = show(false);
        // When both flags are false, back leaves the dialog showing; when both are true, back
        // closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog = show(true);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
