package com.selverel.app.aeon.login.bean;

/**
 * 注册成功返回的信息（调用方只判断是否解析成功）
 */
public class BeanRespRegister {
	
}
