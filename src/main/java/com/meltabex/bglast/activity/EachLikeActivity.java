package com.meltabex.bglast.activity;

/**
 * The likes screen EncounterActivity opens for members: EncounterListSign, the three-tab host of
 * who I like, who likes me and the mutual likes (matches), under the name its caller uses.
 */
public class EachLikeActivity extends EncounterListSign {
}
