/*
 * Shows a paged list of gifts loaded from the server, 40 per page, and fetches further pages when
 * the list footer is pulled. onLoadRealGift posts the page query on a worker thread and appends
 * the parsed items to the shared mList. It then messages the main-thread handler: 200 builds the
 * adapter for the first page or refreshes it for later ones and advances mPage, and 201 clears
 * mLoading. Tapping an item stores it in Contants.realGift and opens RealGiftInfoActivity. Without
 * a user id nothing loads, and onStart redirects to SplashActivity.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.RealGiftAdapter;
import com.meltabex.bglast.bean.RealGift;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealGiftActivity extends BaseActivity {
    private FootPullToRefreshView mPullRefresh;
    private RequestQueue mQueue;
    private List<RealGift> mList;
    private ListView mListView;
    private RealGiftAdapter mAdapter;
    /**
     * One-based page number; the request sends mPage - 1 as index, so page 1 asks for index 0.
     */
    private int mPage = 1;
    /**
     * Blocks overlapping requests. It is set before the worker starts and cleared only by message
     * 201.
     */
    private boolean mLoading;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // It was succeed to get data from server,so we can fill
                    // data into view;
                    if (mPage == 1)
                        loadRealGiftData();
                    else {
                        mAdapter.updateUI(mList);
                    }
                    // Advances only after a successful page, so after the first load mPage is 2
                    // and the next request sends index=1.
                    mPage++;
                    break;
                case 201:
                    mLoading = false;
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_gift);
        if (null != Contants.userID) {
            mListView = (ListView) findViewById(R.id.lv_real_gift);
            findViewById(R.id.bt_gift_back_mean).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            RealGiftActivity.this.onBackPressed();
                        }
                    });
            mPullRefresh = (FootPullToRefreshView) findViewById(R.id.real_gift_foot_pull_refresh);
            mPullRefresh
                    .setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
                        @Override
                        public void onFooterRefresh(FootPullToRefreshView view) {

                            fillMoreData();
                            // The footer spinner is closed after a fixed 1000 ms, whether or not
                            // the load has finished.
                            mPullRefresh.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullRefresh.onFooterRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
            findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
            findViewById(R.id.iv_gift_arrow).setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.tv_gift_back_title);
            title.setText(R.string.gift_back_right);
            onLoadRealGift();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Contants.userID == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected void fillMoreData() {
        onLoadRealGift();
    }

    protected void loadRealGiftData() {
        mAdapter = new RealGiftAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                RealGift realGift = (RealGift) mAdapter.getItem(position);
                Contants.realGift = realGift;
                Intent intent = new Intent(RealGiftActivity.this,
                        RealGiftInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void onLoadRealGift() {
        if (mLoading)
            return;
        mLoading = true;
        // The Volley queue is created once and stopped in onDestroy.
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(this);
        if (mList == null)
            mList = new ArrayList<RealGift>();
        String path = Contants.SERVER + "flower/query?";
        // Example: with mPage 3 the body is "device=1&index=2&size=40".
        final String requestData = "device=1&index=" + (mPage - 1) + "&size=40";
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject response = new JSONObject(jsonData);
                    int status = response.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray giftArray = response.getJSONArray("data");
                            // Each page's items are appended, so mList holds every loaded page in
                            // order.
                            for (int i = 0; i < giftArray.length(); i++) {
                                JSONObject jsonObject = giftArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String money = jsonObject.getString("price");
                                String name = jsonObject.getString("name");
                                // Every "_r" followed by digits in the image URL becomes "_r180",
                                // so ".../a_r640.jpg" turns into ".../a_r180.jpg".
                                String giftImage = jsonObject.getString("url").replaceAll("_r\\d+", "_r180");
                                String showTag = "1";
                                String giftIntroduce = jsonObject.getString("introduce");
                                mList.add(new RealGift(id, money, name, giftImage, showTag, giftIntroduce));
                            }
                            if (mPage == 1)
                                disShowProgress();
                            mHandler.sendEmptyMessage(200);
                            break;
                        // A non-1 status sends no 200, so mPage stays the same and the next footer
                        // pull asks for the same page again.
                        default:
                            if (mPage == 1)
                                disShowProgress();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mPage == 1)
                        disShowProgress();
                } finally {
                    // Sent on every path. On success 200 is queued first on the same handler, so
                    // mPage has advanced before mLoading is cleared and the next request uses the
                    // new page.
                    mHandler.sendEmptyMessage(201);
                }
            }
        }.start();
        // Only the first page shows the blocking progress dialog; later pages rely on the footer
        // indicator.
        if (mPage == 1)
            showProgress(R.string.loading);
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
    protected void onDestroy() {
        if (mQueue != null)
            mQueue.stop();
        super.onDestroy();
    }
}
