package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class AddClient extends HttpRequestBase {
    /*
    添加客户
    /social/firms

    Request (string)
    phone number

    Response
    {
    }
    */
    public AddClient(long phone) {
        // The phone number is sent as its bare decimal text rather than a JSON object.
        super("/social/firms", Long.toString(phone), null);
        this.requestType = 1;
    }
}
