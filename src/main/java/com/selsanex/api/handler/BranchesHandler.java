/*
 * Reads the branch list. Each Branch start tag adds a new BCBranchInfo to the list right away, and
 * each HolidayClosure start tag adds a closure to the current branch. End tags of leaf elements
 * then fill whichever of the two is open. A non-null closure decides that a Name is a holiday name
 * rather than the branch name. getBranches returns the branches in document order.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCBranchHolidayClosure;
import com.selsanex.api.BCBranchInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The branches, each with its holiday closures (a Name and one Date per closed day); bcObject is
 * the branch being read.
 */
public class BranchesHandler extends BCObjectHandler<BCBranchInfo> {

	private final List<BCBranchInfo> branches = new ArrayList<BCBranchInfo>();
	/**
	 * Non-null only between a HolidayClosure's start and end tags.
	 */
	private BCBranchHolidayClosure closure;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("Branch".equals(localName)) {
			bcObject = new BCBranchInfo();
			// The branch is added at its start tag, so it is in the list even if its Id and Name
			// never arrive.
			branches.add(bcObject);
		} else if ("HolidayClosure".equals(localName)) {
			closure = new BCBranchHolidayClosure();
			bcObject.getHolidayClosures().add(closure);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The text of the element just closed, since the base clears it at each start tag.
		String text = contentBuilder.toString();
		if ("HolidayClosure".equals(localName)) {
			// Clearing this matters. In Branch, HolidayClosure(Name "X"), then Name "Main", the
			// name "Main" goes to the branch and not to the last closure.
			closure = null;
		} else if (closure != null) {
			if ("Name".equals(localName)) {
				closure.setHolidayName(text);
			} else if ("Date".equals(localName)) {
				// The date is stored as text and is not parsed.
				closure.setHolidayDate(text);
			}
		} else if ("Id".equals(localName)) {
			bcObject.setId(text);
		} else if ("Name".equals(localName)) {
			bcObject.setName(text);
		}
	}

	public List<BCBranchInfo> getBranches() {
		return branches;
	}
}
