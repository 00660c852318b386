/*
 * User profile held as plain fields with getters and setters, and Serializable so it can be put
 * into Intents and Bundles. Password and CampusId have setters but no getters, so callers can set
 * them but not read them back.
 */
package com.jallario.campusstory.domain;

import java.io.Serializable;

/**
 * 用户,经Java序列化在Intent和Bundle中传递
 */
public class User implements Serializable {

	/**
	 * Changing this id makes Java deserialization reject any User data written under the old id.
	 */
	private static final long serialVersionUID = 3284630917458214105L;

	private String Id;

	private String StudentId;

	private String Password;

	private String NickName;

	private String CampusId;

	/** 头像,Base64文本 */
	private String HeadPortrait;

	private String Email;

	private String Phone;

	private String Name;

	private String ZhiFuBao;

	private String Remark;

	/** 性别:1男,-1女,0保密 */
	private int Gender;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		this.StudentId = studentId;
	}

	/**
	 * The password cannot be read back through this class, but the field is not transient, so it
	 * is still written whenever a User is serialized.
	 */
	public void setPassword(String password) {
		this.Password = password;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		this.NickName = nickName;
	}

	public void setCampusId(String campusId) {
		this.CampusId = campusId;
	}

	public String getHeadPortrait() {
		return HeadPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.HeadPortrait = headPortrait;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getZhiFuBao() {
		return ZhiFuBao;
	}

	public void setZhiFuBao(String zhiFuBao) {
		this.ZhiFuBao = zhiFuBao;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		this.Gender = gender;
	}
}
