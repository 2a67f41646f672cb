package com.dradalio.firstwatch.model;

import java.io.Serializable;

/** 
 * 设备位置实体类
 */
public class ChildLocation implements Serializable{
    
	/**
	 * Fixed serialVersionUID; changing it stops older serialized locations from deserializing. All
	 * strings default to empty, never null.
	 */
	private static final long serialVersionUID = -6623188233792656429L;

	/*地址*/
	public String addr = "";
	/*定位类型*/
	public String gpsType = "";
	/*纬度*/
	public String latitude = "";
	/*经度*/
	public String longitude = "";
	/*地图类型*/
	public String mapType = "";
	/*电量*/ 
	public String power = "";
	/*实体的设备更新位置的时间*/
	public String uploadTime = "";
	/*设备id*/
	public String userId= "";
	
	/**
	 * 自定义成员
	 */
	//是否已经标记过
	public boolean flag = false;
}
