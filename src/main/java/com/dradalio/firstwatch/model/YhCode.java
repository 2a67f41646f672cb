package com.dradalio.firstwatch.model;

import java.io.Serializable;

/** 
 * 优惠码
 */
public class YhCode implements Serializable{
	/**
	 * Fixed serialVersionUID; strings compare against empty, "1" or "2".
	 */
	private static final long serialVersionUID = -2150414737182880710L;
	
	/** 是否已使用  空-未使用 1-已使用 */
	public String hasUsed = "";
	/**  flag  空-无优惠码 1-优惠码有效吗 2-优惠码无效 */
	public String flag = "";
	/**优惠码金额*/
	public String money = "";
}
