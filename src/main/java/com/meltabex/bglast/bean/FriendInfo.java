package com.meltabex.bglast.bean;

/**
 * Type of MainActivity's field "info"; the screen keeps no data in it.
 */
public class FriendInfo {
}
