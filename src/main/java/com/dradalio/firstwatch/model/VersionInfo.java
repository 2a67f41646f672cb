/*
 * Serializable holder for the latest release's number, download location, package name, minimum
 * allowed version and description, each exposed both as a public field and through a plain getter
 * and setter pair.
 */
package com.dradalio.firstwatch.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	/** 最新版本号*/
	public String versionNumber = "" ;  
	/** 最新版本下载地址 */
	public String versionUrl = "" ;
	/**最新版本名称*/
	public String apkName = "" ; 
	/**允许的最小版本号*/
	public String minVersion = "";
	/**描述信息*/
	public String desc = "";
	/**
	 * The getters and setters read and write the same public fields directly, so a change made
	 * through either path is seen by the other.
	 */
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getVersionUrl() {
		return versionUrl;
	}
	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getMinVersion() {
		return minVersion;
	}
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
