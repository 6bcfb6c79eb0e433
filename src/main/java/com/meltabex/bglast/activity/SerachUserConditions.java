/*
 * Lets a signed-in user search for other users by name, age range and country, then lists the
 * matches and opens a user's page on tap. Input comes from the edit text, the range bar thumbs and
 * a country picked in InfoActivity. getSearchResult posts these from a worker thread, fills the
 * shared encounters list and sends message 0 to the handler, which switches the screen from the
 * search form to the results. A picked country reaches its label the same way, through message 18.
 * Back first returns from the results to the form and empties the list, and only then leaves the
 * screen.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.SearchResultAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerachUserConditions extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private RelativeLayout searchModle;
	private RangeBar rangebar;
	/**
	 * Age ticks by range bar index: indexes 0 to 37 map to 18 through 55, one year apart, and the
	 * last index, 38, maps to "100"; any thumb index above 38 would run past the array.
	 */
	private String[] values = { "18", "19", "20", "21", "22", "23", "24", "25",
			"26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36",
			"37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47",
			"48", "49", "50", "51", "52", "53", "54", "55", "100" };
	private TextView tvMinAge, tvMaxAge, titleText;
	private String minAge, maxAge, userName, userCountry;
	private EditText userNameEdit;
	private SearchResultAdapter searchResultAdapter;

	private List<Encounter> encounters;
	private ListView searchResultList;
	private LinearLayout llSearchCountry;
	private TextView tvCountry;

	/**
	 * Created on the main thread, so the worker thread in getSearchResult sends results here
	 * instead of touching views itself. Message 0 means a search finished; message 18 carries a
	 * chosen country name in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// An empty list gives only a toast and leaves the search form showing.
				if (encounters.size() == 0) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.no_search_contants),
							Toast.LENGTH_SHORT).show();
				} else {
					searchModle.setVisibility(View.GONE);
					searchResultList.setVisibility(View.VISIBLE);

					searchResultAdapter = new SearchResultAdapter(context,
							encounters);

					searchResultList.setAdapter(searchResultAdapter);
				}
				break;

			case 18:
				String country = msg.obj.toString();
				tvCountry.setText(country);
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_conditions);
		// With no logged-in user, none of the views or listeners are set up; onStart then sends
		// the user to SplashActivity and finishes.
		if (Contants.userID != null) {
			context = this;
			rangebar = (RangeBar) findViewById(R.id.search_ages);
			tvMinAge = (TextView) findViewById(R.id.tv_minAge);
			tvMaxAge = (TextView) findViewById(R.id.tv_maxAge);
			titleText = (TextView) findViewById(R.id.tv_gift_back_title);
			userNameEdit = (EditText) findViewById(R.id.search_names);
			// 搜索条
			searchModle = (RelativeLayout) findViewById(R.id.search_modle);
			encounters = new ArrayList<Encounter>();

			llSearchCountry = (LinearLayout) findViewById(R.id.ll_serarch_country);
			llSearchCountry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, InfoActivity.class);
					intent.putExtra("ITEM", 18);
					// Request code 108 is matched in onActivityResult, which reads the "country"
					// extra from the reply.
					startActivityForResult(intent, 108);
				}
			});

			tvCountry = (TextView) findViewById(R.id.tv_serarch_country);

			// Until a country is picked, the search sends an empty country parameter.
			tvCountry.setText("");

			// Seeds the ages from the bar's initial thumbs, so a search without dragging still has
			// bounds.
			minAge = values[rangebar.getLeftIndex()];
			maxAge = values[rangebar.getRightIndex()];

			// Only index 38 is above 37, so the label reads "55+" while the value sent stays
			// "100"; e.g. the right thumb at 38 shows "55+" and sends maxAge=100.
			if (rangebar.getLeftIndex() > 37) {
				tvMinAge.setText("55+");
			} else {
				tvMinAge.setText("" + minAge);
			}

			if (rangebar.getRightIndex() > 37) {
				tvMaxAge.setText("55+");
			} else {
				tvMaxAge.setText("" + maxAge);
			}
			searchResultList = (ListView) findViewById(R.id.search_result_list);

			titleText.setText(getResources().getString(R.string.search));
			findViewById(R.id.search_button).setOnClickListener(this);
			findViewById(R.id.facemall_title_back).setOnClickListener(this);

			rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

				public void onIndexChangeListener(RangeBar rangeBar,
						int leftThumbIndex, int rightThumbIndex) {

					minAge = values[rangebar.getLeftIndex()];
					maxAge = values[rangebar.getRightIndex()];
					if (rangebar.getLeftIndex() > 37) {
						tvMinAge.setText("55+");
					} else {
						tvMinAge.setText("" + minAge);
					}

					if (rangebar.getRightIndex() > 37) {
						tvMaxAge.setText("55+");
					} else {
						tvMaxAge.setText("" + maxAge);
					}
				}
			});

			// 返会的搜索item
			searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(context, UserPageActivity.class);
					// The tapped user's id, name and icon are also kept in Contants statics;
					// position indexes encounters, the list the adapter was built over.
					Contants.friendId = encounters.get(position).getID();
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					intent.putExtra("userId", Contants.friendId);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onStart() {
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
		super.onStart();
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.search_button:
			getSearchResult();
			break;
		case R.id.facemall_title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void getSearchResult() {
		// The progress indicator is dismissed on each path of the worker thread: success, other
		// status and exception.
		showProgress(R.string.loading);
		userName = userNameEdit.getText().toString().trim();
		userCountry = tvCountry.getText().toString().trim();
		String path = Contants.SERVER + "all/search?";

		// The name is URL-encoded and the ages come from the values array; e.g. name "ann", full
		// range and no country give device=1&key=ann&minAge=18&maxAge=100&country=.
		final String requestData = "device=1&key=" + Uri.encode(userName)
				+ "&minAge=" + minAge + "&maxAge=" + maxAge + "&country="
				+ userCountry;

		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				Encounter encounter = null;
				String id = null, gender = null, age = null;
				String name, icon, country;

				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");

					switch (status) {
					case 1:
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// encounters is emptied only in onBackPressed; each match here is appended
						// to whatever it already holds.
						for (int i = 0; i < dataArray.length(); i++) {

							JSONObject dataObject = dataArray.getJSONObject(i);
								id = dataObject.getString("id");
								name = dataObject.getString("name");
								icon = ImageUtil.getImgBySize(
										dataObject.getString("icon"),
										80);
								// Gender is not read from the reply: every match gets "2" when the
								// current user is MAN and "1" otherwise.
								if (Contants.userGender == Contants.MAN) {
									gender = "2";
								} else {
									gender = "1";
								}
								age = dataObject.getString("age");
								country = dataObject.getString("country");

								encounter = new Encounter(id, name, gender,
										icon, age, country);
								encounters.add(encounter);

						}

						handler.sendEmptyMessage(0);
						disShowProgress();
						break;
					// A status other than 1 dismisses the progress without a message, so the form
					// stays up with no toast.
					default:
						disShowProgress();
						break;
					}
				} catch (Exception e) {
					// Any exception, such as a missing field, still sends message 0: with nothing
					// parsed it shows the no-results toast, while matches parsed before the
					// failure are listed.
					disShowProgress();
					handler.sendEmptyMessage(0);
					return;
				}

			}
		}.start();
	}

	@Override
	public void onBackPressed() {

		// While results show, back returns to the form and empties encounters for the next search
		// instead of leaving.
		if (searchResultList.getVisibility() == View.VISIBLE) {
			searchResultList.setVisibility(View.INVISIBLE);
			searchModle.setVisibility(View.VISIBLE);
			encounters.clear();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 108 && data != null) {
			Message msg = new Message();
			// A reply without a "country" extra is ignored, leaving the label unchanged.
			if (data.getExtras().getString("country") != null) {
				msg.obj = data.getExtras().getString("country");
				msg.what = 18;
				handler.sendMessage(msg);
			}
		}
	}

}
