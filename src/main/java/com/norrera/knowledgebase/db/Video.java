/*
 * Holds one video entry: its id, a downloadId, name, remote url, status, localUrl and type, all
 * strings with plain accessors. url and localUrl are separate fields, so a record can carry both a
 * remote address and a local location at once. Nothing here keeps them in step.
 */
package com.norrera.knowledgebase.db;

public class Video {
	private String id;
	private String downloadId;
	private String name;
	private String url;
	private String status;
	private String localUrl;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
