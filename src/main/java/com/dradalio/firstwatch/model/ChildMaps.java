/*
 * Serializable value holder for a bound relative and watch; all String fields start empty, and
 * flag is a local marker that starts false.
 */
package com.dradalio.firstwatch.model;

import java.io.Serializable;

/** 
 * 亲人实体类
 */
public class ChildMaps implements Serializable{
    private static final long serialVersionUID = -237374671761759152L;
	/**用于编辑亲人,绑定新亲人忽略此字段 */
	
    public String id = "";
    // 绑定手表的验证码
 	public String verifyCode = "";
	// 别名（本人备注）
 	public String aliasName = "";
	// 用户id
 	public String userId = "";
	// 学生id 
 	public String studentId = "";
	// 用户名称 
 	public String userName = "";
	// 手表名称 
 	public String stuUserName = "";
	
	/**
	 * 自定义成员
	 */
	//是否已经标记过
	public boolean flag = false;
}
