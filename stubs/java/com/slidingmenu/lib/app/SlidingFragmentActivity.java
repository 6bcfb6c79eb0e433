// Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity (jfeinstein10's SlidingMenu
// library), which no registry serves. Only the members the app calls: the activity's content is
// put into a SlidingMenu, which becomes the window's content, so findViewById finds the content's
// views first and then the menus' views.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContent(view);
    }

    /** Puts view into the sliding menu, which the window shows in place of the content. */
    private void setContent(View view) {
        mSlidingMenu.setContent(view);
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Inflates layoutResID as the left menu. */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Back closes an open menu instead of leaving the screen. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (mSlidingMenu.isMenuShowing() || mSlidingMenu.isSecondaryMenuShowing())) {
            mSlidingMenu.showContent(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
