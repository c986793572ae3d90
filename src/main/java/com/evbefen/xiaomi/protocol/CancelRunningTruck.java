package com.evbefen.xiaomi.protocol;

import android.net.Uri;

import com.evbefen.http.HttpRequestBase;

/**
 * The remark goes into the query string encoded, after the task id is put in the path.
 */
public class CancelRunningTruck extends HttpRequestBase {

    public CancelRunningTruck(int task_id,String cancelRemark) {
        super(String.format("/social/tasks/%d/cancel?cancelRemark=", task_id)+Uri.encode(cancelRemark),null,ResponseBase.class);
        super.setTargetId(task_id);
        super.setRequestType(1);
    }

}
