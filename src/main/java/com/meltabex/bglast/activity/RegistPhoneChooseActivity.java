/*
 * Builds a tappable list from two parallel string-array resources and hands the tapped entry back
 * to the activity that started this one for a result. On creation it also stores itself in a
 * static field of Contants, where other code can reach this instance.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

/**
 * Country picker of RegistPhoneActivity (request 1). A tapped row returns "judgment" 2 with the
 * country name in "country_text" and its dialling code (e.g. "+86") in "country_number", so the
 * caller shows "name(code)" and sends the code.
 */
public class RegistPhoneChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_phone_choose);
        // The static field keeps pointing at this instance until other code assigns it again.
        Contants.registPhoneChooseActivity = this;
        ((TextView) findViewById(R.id.iv_back_title)).setText(R.string.regist_country_title);
        findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The two arrays pair by index: countries[i] goes with codes[i]. The loop runs over
        // countries.length, so codes must be at least as long or indexing throws.
        final String[] countries = getResources().getStringArray(R.array.countrys);
        final String[] codes = getResources().getStringArray(R.array.country_codes);
        String[] rows = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            // Each row is the name, two spaces, then the code: a name with "+86" shows as "name
            // +86".
            rows[i] = countries[i] + "  " + codes[i];
        }
        ListView listView = (ListView) findViewById(R.id.lv_country);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("judgment", 2);
                // The adapter shows rows in array order, so the list position indexes both arrays
                // directly.
                data.putExtra("country_number", codes[position]);
                data.putExtra("country_text", countries[position]);
                // The result must be set before finish() so the caller's onActivityResult receives
                // RESULT_OK with these extras.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
