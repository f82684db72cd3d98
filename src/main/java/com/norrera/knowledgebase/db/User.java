/*
 * Holds one user row as plain strings with accessors and no checks. The fields are id, name,
 * email, mobileno, gcmregid, status, typeofservice, image, location, profession, interest,
 * username, sex and dob. ProfileActivity shows eight of them as labelled lines, treating a null as
 * an empty value, and passes image to the image loader as the picture source. The remaining fields
 * are not read there.
 */
package com.norrera.knowledgebase.db;

public class User {
	private String id;
	private String name;
	private String email;
	private String mobileno;
	private String gcmregid;
	private String status;
	private String typeofservice;
	private String image;
	private String location;
	private String profession;
	private String interest;
	private String username;
	private String sex;
	/**
	 * dob is shown as stored text; nothing here parses or formats it as a date.
	 */
	private String dob;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getGcmregid() {
		return gcmregid;
	}

	public void setGcmregid(String gcmregid) {
		this.gcmregid = gcmregid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTypeofservice() {
		return typeofservice;
	}

	public void setTypeofservice(String typeofservice) {
		this.typeofservice = typeofservice;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}
}
