package com.google.android.gms.plus.model.people;

import java.util.List;

/** Stand-in for a person's profile: id, name, image and e-mail addresses. */
public class Person {
	public static class Image {
		private final String m_url;
		Image(String url) { m_url = url; }
		public String getUrl() { return m_url; }
	}

	public static class Emails {
		private final String m_value;
		private final boolean m_primary;
		public Emails(String value, boolean primary) { m_value = value; m_primary = primary; }
		public String getValue() { return m_value; }
		public boolean isPrimary() { return m_primary; }
	}

	private final String m_id, m_displayName;
	private final Image m_image;
	private final List<Emails> m_emails;

	public Person(String id, String displayName, String imageUrl, List<Emails> emails)
	{
		m_id = id;
		m_displayName = displayName;
		m_image = new Image(imageUrl);
		m_emails = emails;
	}

	public String getId() { return m_id; }
	public String getDisplayName() { return m_displayName; }
	public Image getImage() { return m_image; }
	public boolean hasEmails() { return !m_emails.isEmpty(); }
	public List<Emails> getEmails() { return m_emails; }
}
