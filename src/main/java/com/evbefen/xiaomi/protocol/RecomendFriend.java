package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/* ----------------------------------------------------------
*        API: /social/contact/{phone_number}/recomend/{result}
*              {phone_number} - friend's phone number, {result} - recommended or not
*   Request: NONE
* Response: NONE
* -------------------------------------------------------------*/
public class RecomendFriend extends HttpRequestBase {
   
    public RecomendFriend(String number, int isRecomend) {
        // isRecomend is appended to the path as a number, while %d takes the phone number.
        super("/social/contact/%d/recomend/" + isRecomend, null, null);
        
        // Parsed as a long so the phone number fits; text that isn't a number throws
        // NumberFormatException.
        this.targetId = Long.parseLong(number);
        setRequestType(1);
    }
    
}
