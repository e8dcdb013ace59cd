/*
 * Carries the single verification code string from a code request reply.
 */
package com.selverel.app.aeon.login.bean;

/**
 * 获取注册/找回密码验证码的返回
 */
public class BeanRespRegisterVerificationCode {
	private String verificationCode;
	
	public String getVerificationCode() {
		return verificationCode;
	}
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
