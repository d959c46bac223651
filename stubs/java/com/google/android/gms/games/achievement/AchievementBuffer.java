package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for the loaded achievements. */
public class AchievementBuffer {
	private List<Achievement> m_achievements;

	public AchievementBuffer(List<Achievement> achievements) { m_achievements = achievements; }

	/** Releases the loaded data; the buffer reads as empty afterwards. */
	public void close() { m_achievements = java.util.Collections.emptyList(); }

	public int getCount() { return m_achievements.size(); }
	public Achievement get(int i) { return m_achievements.get(i); }
}
