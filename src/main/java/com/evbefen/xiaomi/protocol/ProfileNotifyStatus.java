/*
 * Sets the notification status with request type 3. The int becomes a decimal string with no range
 * check, so PAO (2) is passed as "2".
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ProfileNotifyStatus extends HttpRequestBase {
   
    public static final int NONE = 0;
    public static final int ZHONG = 1;
    public static final int PAO = 2;
    public static final int ALL = 3;
    
    public ProfileNotifyStatus(int status) {
        super("/profile/notifystatus", null, null);
        setRequestType(3);
        
        setParams("" + status);
    }
}
