/*
 * Serializable holder for one tracked device's identifiers, phone numbers and area; every field is
 * a public String that starts empty instead of null.
 */
package com.dradalio.firstwatch.model;

import java.io.Serializable;

public class TrackerObjectEntity implements Serializable {
	private static final long serialVersionUID = -9120235324830809423L;
	public String id = "";/*设备Id*/ 
    public String imei = "";/*设备号*/
    public String markPicId = "";/*mark图id*/
    public String mobile = "";/*电话号码*/
    public String name = "";/*设备名称*/
    public String userMobile = "";/*用户号码*/
    public String areasId = "";/*用户地区id*/
    public String st = "";
}
