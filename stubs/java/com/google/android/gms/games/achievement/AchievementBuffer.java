package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for the loaded achievements. */
public class AchievementBuffer {
	private final List<Achievement> m_achievements;

	public AchievementBuffer(List<Achievement> achievements) { m_achievements = achievements; }

	public int getCount() { return m_achievements.size(); }
	public Achievement get(int i) { return m_achievements.get(i); }
}
