/*
 * Serializable value holder for one check-in record; every field is a public String set to empty
 * at the start, so unset fields read as "" rather than null.
 */
package com.dradalio.firstwatch.model;

import java.io.Serializable;

/** 
 * 签到实体类
 */
public class Attendance implements Serializable{
    
	private static final long serialVersionUID = 3576115534759312099L;

	/*卡描述*/
	public String cardDesc = "";
	/*卡唯一标识id*/
	public String cardId = "";
	/*签到创建者*/
	public String creator = "";
	/*描述类型*/
	public String descType = "";
	/*签到id*/
	public String id = "";
	/*签到时间*/
	public String time = "";
	/*签到方式*/
	public String type = "";
	/*用户id*/
	public String userId = "";
	
}
