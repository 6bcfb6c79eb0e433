/*
 * Reorders lists so that online or active entries come first and the rest follow, keeping the
 * original relative order inside each group. Both methods always return a new list and leave the
 * input untouched, and a null or empty input gives an empty list rather than null. For example,
 * login states 0,1,0,1 for A,B,C,D give B,D,A,C.
 */
package com.meltabex.bglast.util;

import com.meltabex.bglast.bean.Friend;
import com.meltabex.bglast.bean.OnlineInfo;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * Only a login state of exactly 1 counts as online. Any other value, such as 0 or 2, goes into
     * the second group.
     */
    public static List<OnlineInfo> rankOnline(List<OnlineInfo> elist){
        List<OnlineInfo> outList = null;
        if(elist != null && elist.size()>0){
            outList = new ArrayList<OnlineInfo>();
            List<OnlineInfo> myonlineList = new ArrayList<OnlineInfo>();
            List<OnlineInfo> myunonlineList = new ArrayList<OnlineInfo>();

            for (int i = 0; i < elist.size(); i++) {
                if(elist.get(i).getLoginstate() == 1){
                    myonlineList.add(elist.get(i));
                }else{
                    myunonlineList.add(elist.get(i));
                }
            }

            for(OnlineInfo info:myonlineList){
                outList.add(info);
            }

            for(OnlineInfo info:myunonlineList){
                outList.add(info);
            }
        }else{
            outList = new ArrayList<OnlineInfo>();
        }
        return outList;
    }

    /**
     * Same two-pass stable split as rankOnline, with getActive deciding the group: active friends
     * first, then inactive ones, each in input order.
     */
    public static List<Friend> rankFriends(List<Friend> elist){
        List<Friend> outList = null;
        if(elist != null && elist.size()>0){
            outList = new ArrayList<Friend>();
            List<Friend> myonlineList = new ArrayList<Friend>();
            List<Friend> myunonlineList = new ArrayList<Friend>();

            for (int i = 0; i < elist.size(); i++) {
                if(elist.get(i).getActive()){
                    myonlineList.add(elist.get(i));
                }else{
                    myunonlineList.add(elist.get(i));
                }
            }

            for(Friend info:myonlineList){
                outList.add(info);
            }

            for(Friend info:myunonlineList){
                outList.add(info);
            }
        }else{
            outList = new ArrayList<Friend>();
        }
        return outList;
    }
}
