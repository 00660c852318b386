/*
 * Read-only category record with id, name, code, parent id and a purpose value. It has no setters
 * or constructor, so its fields are filled from outside the class.
 */
package com.jallario.campusstory.domain;

/**
 * 分类;Purpose 为用途(Constants.CATEGORY_PURPOSE_*)
 */
public class Category {

	private String Id;

	private String Name;

	private String Code;

	private String ParentId;

	private String Purpose;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getCode() {
		return Code;
	}

	public String getParentId() {
		return ParentId;
	}

	public String getPurpose() {
		return Purpose;
	}
}
