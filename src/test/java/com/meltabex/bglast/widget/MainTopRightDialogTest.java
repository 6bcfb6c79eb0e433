/*
 * Starts MainTopRightDialog as an activity, clicks one category view and reads back the result
 * intent through Robolectric's shadow.
 */
package com.meltabex.bglast.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltabex.bglast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gift screen's chooser answers the tapped category's code and title, as GiftActivity reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTopRightDialogTest {

    @Test
    public void tappedCategoryIsReturned() {
        MainTopRightDialog dialog = Robolectric.buildActivity(MainTopRightDialog.class).setup().get();
        dialog.findViewById(R.id.tv_gift_type_fun).performClick();

        Intent result = shadowOf(dialog).getResultIntent();
        // The default of 0 makes the test fail if the extra is missing; the expected code for this
        // category is 3.
        assertEquals(3, result.getIntExtra("SELECT", 0));
        // "Name" holds the string resource id, not the text itself.
        assertEquals(R.string.gift_type_fun, result.getIntExtra("Name", 0));
    }
}
