package com.meltabex.bglast.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.meltabex.bglast.activity.BaseActivity;

/**
 * Date picker dialog with the given title. OK hands the picker to the host's doPositiveClick, which
 * reads the chosen date from it; Cancel calls the host's doNegativeClick.
 */
public class TimeFragment extends DialogFragment {
    private BaseActivity host;

    public static DialogFragment newInstance(String title, BaseActivity host) {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        fragment.host = host;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        // After a re-creation the host is the activity showing this dialog.
        if (host == null) {
            host = (BaseActivity) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.doPositiveClick(datePicker);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.doNegativeClick();
                    }
                })
                .create();
    }
}
