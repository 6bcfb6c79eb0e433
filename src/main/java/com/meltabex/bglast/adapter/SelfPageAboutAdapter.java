/*
 * Renders a profile details page as a single list row from an array of thirteen strings, and opens
 * an editor screen when one of its edit rows is tapped. getView inflates the layout and writes
 * each non-empty value into its text view while hiding that row's edit image. When a value is null
 * or empty, it shows the edit image instead. The adapter is its own click listener: onClick maps
 * the tapped row to an index, sometimes leaves the current value in Contants.INFO, and starts
 * InfoActivity for a result from the hosting activity. updateData swaps the array and redraws the
 * page.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.InfoActivity;

public class SelfPageAboutAdapter extends BaseAdapter implements OnClickListener{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * mValues must hold at least thirteen entries, because getView reads indexes 0 through 12
	 * unconditionally. Index i is shown in other_page_text_(i+1).
	 */
	private String[] mValues;
	
	/**
	 * context is cast to FragmentActivity in onClick, so the adapter must be built with such an
	 * activity rather than any other Context.
	 */
	public SelfPageAboutAdapter(Context context, String[] values) {
		this.inflater = LayoutInflater.from(context);
		this.mValues = values;
		this.context = context;
	}
	
	public void updateData(String[] values){
		this.mValues = values;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The whole page is one row, so the count is fixed at 1 whatever the length of mValues.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates and binds a fresh copy of the layout, so
		// a call to updateData shows on the next draw.
		View view = inflater.inflate(R.layout.activity_self_page_about, null);
		TextView pageText1 = (TextView) view.findViewById(R.id.other_page_text_1);
		TextView pageText2 = (TextView) view.findViewById(R.id.other_page_text_2);
		TextView pageText03 = (TextView) view.findViewById(R.id.other_page_text_03);
		TextView pageText3 = (TextView) view.findViewById(R.id.other_page_text_3);
		TextView pageText4 = (TextView) view.findViewById(R.id.other_page_text_4);
		TextView pageText5 = (TextView) view.findViewById(R.id.other_page_text_5);
		TextView pageText6 = (TextView) view.findViewById(R.id.other_page_text_6);
		TextView pageText7 = (TextView) view.findViewById(R.id.other_page_text_7);
		TextView pageText8 = (TextView) view.findViewById(R.id.other_page_text_8);
		TextView pageText9 = (TextView) view.findViewById(R.id.other_page_text_9);
		TextView pageText10 = (TextView) view.findViewById(R.id.other_page_text_10);
		TextView pageText11 = (TextView) view.findViewById(R.id.other_page_text_11);
		TextView pageText12 = (TextView) view.findViewById(R.id.other_page_text_12);
		TextView pageText13 = (TextView) view.findViewById(R.id.other_page_text_13);
		
		RelativeLayout pageEdit1 = (RelativeLayout) view.findViewById(R.id.other_page_edit_1);
		RelativeLayout pageEdit3 = (RelativeLayout) view.findViewById(R.id.other_page_edit_3);
		RelativeLayout pageEdit4 = (RelativeLayout) view.findViewById(R.id.other_page_edit_4);
		RelativeLayout pageEdit5 = (RelativeLayout) view.findViewById(R.id.other_page_edit_5);
		RelativeLayout pageEdit6 = (RelativeLayout) view.findViewById(R.id.other_page_edit_6);
		RelativeLayout pageEdit7 = (RelativeLayout) view.findViewById(R.id.other_page_edit_7);
		RelativeLayout pageEdit8 = (RelativeLayout) view.findViewById(R.id.other_page_edit_8);
		RelativeLayout pageEdit9 = (RelativeLayout) view.findViewById(R.id.other_page_edit_9);
		RelativeLayout pageEdit10 = (RelativeLayout) view.findViewById(R.id.other_page_edit_10);
		RelativeLayout pageEdit11 = (RelativeLayout) view.findViewById(R.id.other_page_edit_11);
		RelativeLayout pageEdit12 = (RelativeLayout) view.findViewById(R.id.other_page_edit_12);
		RelativeLayout pageEdit13 = (RelativeLayout) view.findViewById(R.id.other_page_edit_13);
		
		// other_page_text_03 shows the shared Contants.userSimpleId rather than a value from
		// mValues, and no edit row is bound for it here.
		pageText03.setText(Contants.userSimpleId);
		// The same pattern repeats for all thirteen values. A value counts only if it is non-null
		// and non-empty; it is then written and the edit image hidden. Otherwise the edit image is
		// made visible and the text view keeps whatever the layout gives it. For example,
		// mValues[0] = "" leaves other_page_text_1 untouched and shows person_page_edit_img1.
		if(mValues[0] != null && mValues[0].length() > 0){
			pageText1.setText(mValues[0]);
			view.findViewById(R.id.person_page_edit_img1).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img1).setVisibility(View.VISIBLE); 
		}
		if(mValues[1] != null && mValues[1].length() > 0){
			pageText2.setText(mValues[1]);
			view.findViewById(R.id.person_page_edit_img2).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img2).setVisibility(View.VISIBLE); 
		}
		if(mValues[2] != null && mValues[2].length() > 0){
			pageText3.setText(mValues[2]);
			view.findViewById(R.id.person_page_edit_img3).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img3).setVisibility(View.VISIBLE); 
		}
		if(mValues[3] != null && mValues[3].length() > 0){
			pageText4.setText(mValues[3]);
			view.findViewById(R.id.person_page_edit_img4).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img4).setVisibility(View.VISIBLE); 
		}
		if(mValues[4] != null && mValues[4].length() > 0){
			pageText5.setText(mValues[4]);
			view.findViewById(R.id.person_page_edit_img5).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img5).setVisibility(View.VISIBLE); 
		}
		if(mValues[5] != null && mValues[5].length() > 0){
			pageText6.setText(mValues[5]);
			view.findViewById(R.id.person_page_edit_img6).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img6).setVisibility(View.VISIBLE); 
		}
		if(mValues[6] != null && mValues[6].length() > 0){
			pageText7.setText(mValues[6]);
			view.findViewById(R.id.person_page_edit_img7).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img7).setVisibility(View.VISIBLE); 
		}
		if(mValues[7] != null && mValues[7].length() > 0){
			pageText8.setText(mValues[7]);
			view.findViewById(R.id.person_page_edit_img8).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img8).setVisibility(View.VISIBLE); 
		}
		if(mValues[8] != null && mValues[8].length() > 0){
			pageText9.setText(mValues[8]);
			view.findViewById(R.id.person_page_edit_img9).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img9).setVisibility(View.VISIBLE); 
		}
		if(mValues[9] != null && mValues[9].length() > 0){
			pageText10.setText(mValues[9]);
			view.findViewById(R.id.person_page_edit_img10).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img10).setVisibility(View.VISIBLE); 
		}
		if(mValues[10] != null && mValues[10].length() > 0){
			pageText11.setText(mValues[10]);
			view.findViewById(R.id.person_page_edit_img11).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img11).setVisibility(View.VISIBLE); 
		}
		if(mValues[11] != null && mValues[11].length() > 0){
			pageText12.setText(mValues[11]);
			view.findViewById(R.id.person_page_edit_img12).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img12).setVisibility(View.VISIBLE); 
		}
		if(mValues[12] != null && mValues[12].length() > 0){
			pageText13.setText(mValues[12]);
			view.findViewById(R.id.person_page_edit_img13).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.person_page_edit_img13).setVisibility(View.VISIBLE); 
		}
		
		// Listeners go on edit rows 1 and 3 through 13. other_page_edit_2 is never looked up, so
		// the second value has no click path through this adapter.
		pageEdit1.setOnClickListener(this);
		pageEdit3.setOnClickListener(this);
		pageEdit4.setOnClickListener(this);
		pageEdit5.setOnClickListener(this);
		pageEdit6.setOnClickListener(this);
		pageEdit7.setOnClickListener(this);
		pageEdit8.setOnClickListener(this);
		pageEdit9.setOnClickListener(this);
		pageEdit10.setOnClickListener(this);
		pageEdit11.setOnClickListener(this);
		pageEdit12.setOnClickListener(this);
		pageEdit13.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// When Contants.userRole equals Contants.SILENT, a tap does nothing at all; for every
		// other role, each tap starts the editor.
		if(Contants.userRole != Contants.SILENT){
			// ITEM is the zero-based index of the tapped row: other_page_edit_N maps to N - 1. For
			// example, other_page_edit_10 gives 9, the same index whose value is shown in
			// other_page_text_10. An id outside the switch leaves ITEM at 0.
			int ITEM = 0;
			switch (v.getId()) {
			
			case R.id.other_page_edit_1:
				ITEM = 0;
				// Only rows 1, 10 and 12 copy their current value into the shared static
				// Contants.INFO. The other rows leave INFO holding whatever was set last.
				Contants.INFO = mValues[0];
				break;
			case R.id.other_page_edit_3:
				ITEM = 2;
				break;
			case R.id.other_page_edit_4:
				ITEM = 3;
				break;
			case R.id.other_page_edit_5:
				ITEM = 4;
				break;
			case R.id.other_page_edit_6:
				ITEM = 5;
				break;
			case R.id.other_page_edit_7:
				ITEM = 6;
				break;
			case R.id.other_page_edit_8:
				ITEM = 7;
				break;
			case R.id.other_page_edit_9:
				ITEM = 8;
				break;
			case R.id.other_page_edit_10:
				ITEM = 9;
				Contants.INFO = mValues[9];
				break;
			case R.id.other_page_edit_11:
				ITEM = 10;
				break;
			case R.id.other_page_edit_12:
				ITEM = 11;
				Contants.INFO = mValues[11];
				break;
			case R.id.other_page_edit_13:
				ITEM = 12;
				break;
			default:
				break;
			}
			// The intent carries only ITEM. The result returns to the hosting activity's
			// onActivityResult under request code 102, since this adapter has no such callback.
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("ITEM", ITEM);
			((FragmentActivity)context).startActivityForResult(intent, 102);
		}
	}

}
