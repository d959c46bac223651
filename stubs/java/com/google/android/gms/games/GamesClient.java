package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the game services client. The game's achievements (added by a test's own call, as a
 * console would set them up), the unlocked ones and the best submitted scores are kept in memory for
 * the application. Showing achievements or a leaderboard is Play services' own screen.
 */
public class GamesClient extends GooglePlayServicesClient {
	private static final Map<Context, Map<String, Achievement>> sAchievements = new WeakHashMap<Context, Map<String, Achievement>>();
	private static final Map<Context, Map<String, Long>> sScores = new WeakHashMap<Context, Map<String, Long>>();

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		super(context, callbacks, failedListener);
	}

	private static Map<String, Achievement> achievements(Context context)
	{
		return forApplication(sAchievements, context);
	}

	private Map<String, Long> scores()
	{
		return forApplication(sScores, mContext);
	}

	public static void addAchievement(Context context, String id, String name, int state)
	{
		achievements(context).put(id, new Achievement(id, name, state));
	}

	public void unlockAchievement(String id)
	{
		Achievement a = achievements(mContext).get(id);
		if (a != null) achievements(mContext).put(id, new Achievement(id, a.getName(), Achievement.STATE_UNLOCKED));
	}

	public void loadAchievements(OnAchievementsLoadedListener listener)
	{
		// The listener is called at once on the caller's thread, whereas the real client loads
		// from the server and calls back later.
		listener.onAchievementsLoaded(ConnectionResult.SUCCESS,
				new AchievementBuffer(new ArrayList<Achievement>(achievements(mContext).values())));
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
	}

	public void submitScore(String leaderboardId, long score)
	{
		Long best = scores().get(leaderboardId);
		if (best == null || score > best) scores().put(leaderboardId, score);
	}

	// The leaderboard screen, showing the player's best score on it.
	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").setPackage("com.google.android.gms")
				.putExtra("leaderboardId", leaderboardId).putExtra("score", scores().get(leaderboardId));
	}
}
