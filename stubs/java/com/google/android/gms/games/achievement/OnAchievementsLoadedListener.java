package com.google.android.gms.games.achievement;

/** Stand-in for the listener of an achievements load. */
public interface OnAchievementsLoadedListener {
	void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
