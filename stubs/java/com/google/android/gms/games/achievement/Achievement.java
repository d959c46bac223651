package com.google.android.gms.games.achievement;

/** Stand-in for a game services achievement, with the library's documented states. */
public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String m_id, m_name;
	private final int m_state;

	public Achievement(String id, String name, int state)
	{
		m_id = id;
		m_name = name;
		m_state = state;
	}

	public String getAchievementId() { return m_id; }
	public String getName() { return m_name; }
	public int getState() { return m_state; }
}
