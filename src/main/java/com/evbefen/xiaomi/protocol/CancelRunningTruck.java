package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * The remark is pasted into the query string as it is, so any characters it holds go into the URL
 * unchanged.
 */
public class CancelRunningTruck extends HttpRequestBase {

    public CancelRunningTruck(int task_id,String cancelRemark) {
        super("/social/tasks/%d/cancel?cancelRemark="+cancelRemark,null,ResponseBase.class);
        super.setTargetId(task_id);
        super.setRequestType(1);
    }

}
