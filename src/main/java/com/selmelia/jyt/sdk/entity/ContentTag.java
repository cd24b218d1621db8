/*
 * Holds one content_tag row with its tag value and display order, and writes it as ContentValues
 * for TagDao's batch insert.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Row model for the content_tag table. Two tags are equal when owner and tag code are, so a set
 * keeps one row per code.
 */
public class ContentTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerId;
	private String tagCode;
	private String tagValue;
	private int displayOrder;

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("owner_id", ownerId);
		contentValues.put("tag_code", tagCode);
		contentValues.put("tag_value", tagValue);
		contentValues.put("display_order", displayOrder);
		return contentValues;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getTagValue() {
		return tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContentTag)) {
			return false;
		}
		ContentTag other = (ContentTag) o;
		// String.valueOf turns null fields into the text "null", so two tags with null codes are
		// equal, and a null code also equals the literal code "null".
		return String.valueOf(ownerId).equals(String.valueOf(other.ownerId))
				&& String.valueOf(tagCode).equals(String.valueOf(other.tagCode));
	}

	@Override
	public int hashCode() {
		// Uses the same two string forms as equals, so equal tags always share a hash; tagValue
		// and displayOrder are ignored, so a HashSet keeps the first tag added for each code.
		return String.valueOf(ownerId).hashCode() * 31 + String.valueOf(tagCode).hashCode();
	}
}
