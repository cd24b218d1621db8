/*
 * A header row of the member list that holds only its label text, such as a letter, shown above
 * the member rows.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * A header row of the member list ("群主" or a letter).
 */
public class SplitMenuDto extends BaseMenuDto {

	private String name;

	public SplitMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
