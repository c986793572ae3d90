/*
 * Builds the identity-card check request. The constructor copies the name, card number and user id
 * from the caller's IdentifyVerifyParam into a new one and sets it as params with requestType 1.
 * The reply is read into IdentifyVerifyData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class IdentifyVerify extends HttpRequestBase {
    public IdentifyVerify(IdentifyVerifyParam identifyVerifyParam) {
	super("/tool/idcardverirty", null, IdentifyVerifyData.class);

	this.setRequestType(1);
	// Because the values are copied into a fresh object, later edits to the caller's param do not
	// change this request; a null argument throws NullPointerException here.
	IdentifyVerifyParam param = new IdentifyVerifyParam();
	param.setUser_name(identifyVerifyParam.user_name);
	param.setId_card_no(identifyVerifyParam.id_card_no);
	param.setUser_id(identifyVerifyParam.user_id);
	this.setParams(param);
    }

    public static class IdentifyVerifyData extends ResponseBase {

	private int ErrorCode;
	/**
	 * The capitalised field name gives this flag the doubled getter name isIsSuccess.
	 */
	private boolean IsSuccess;
	private String Message;

	public int getErrorCode() {
	    return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
	    ErrorCode = errorCode;
	}

	public boolean isIsSuccess() {
	    return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
	    IsSuccess = isSuccess;
	}

	public String getMessage() {
	    return Message;
	}

	public void setMessage(String message) {
	    Message = message;
	}

    }

    public static class IdentifyVerifyParam {

	private String user_name;
	private String id_card_no;
	private int user_id;

	public String getUser_name() {
	    return user_name;
	}

	public void setUser_name(String user_name) {
	    this.user_name = user_name;
	}

	public String getId_card_no() {
	    return id_card_no;
	}

	public void setId_card_no(String id_card_no) {
	    this.id_card_no = id_card_no;
	}

	public int getUser_id() {
	    return user_id;
	}

	public void setUser_id(int user_id) {
	    this.user_id = user_id;
	}

    }
}
