package com.google.android.gms.plus.model.people;

import java.util.List;

/** Stand-in for a page of loaded people. */
public class PersonBuffer {
	private List<Person> m_people;

	public PersonBuffer(List<Person> people) { m_people = people; }

	/** Releases the loaded data; the buffer reads as empty afterwards. */
	public void close() { m_people = java.util.Collections.emptyList(); }

	public int getCount() { return m_people.size(); }
	public Person get(int i) { return m_people.get(i); }
}
