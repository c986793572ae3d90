/*
 * Updates the business scope with request type 3 by building a ProfileBizscopeParam and setting it
 * as params; no reply type is named. Two of the three constructors target /profile/bizscope. The
 * four-argument one targets /profile/bizscope2 and also sets the bulk-cargo flag.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ProfileBizscope extends HttpRequestBase {
    
    /**
     * A plain holder, not a ResponseBase. Any flag a constructor does not set stays false, and any
     * string it does not set stays null.
     */
    public static class ProfileBizscopeParam {
        boolean biz_scope_incity;
        String biz_scope;
        String org_address;
        boolean biz_scope_bulkcargo;
        
        public boolean isBiz_scope_bulkcargo() {
            return biz_scope_bulkcargo;
        }
        public void setBiz_scope_bulkcargo(boolean biz_scope_bulkcargo) {
            this.biz_scope_bulkcargo = biz_scope_bulkcargo;
        }
        public boolean isBiz_scope_incity() {
            return biz_scope_incity;
        }
        public void setBiz_scope_incity(boolean biz_scope_incity) {
            this.biz_scope_incity = biz_scope_incity;
        }
        public String getBiz_scope() {
            return biz_scope;
        }
        public void setBiz_scope(String biz_scope) {
            this.biz_scope = biz_scope;
        }
        public String getOrg_address() {
            return org_address;
        }
        public void setOrg_address(String org_address) {
            this.org_address = org_address;
        }   
    }
    
    public ProfileBizscope(boolean biz_scope_incity, String biz_scope, String org_address) {
        super("/profile/bizscope", null, null);
        setRequestType(3);
        
        ProfileBizscopeParam param = new ProfileBizscopeParam();
        param.setBiz_scope_incity(biz_scope_incity);
        param.setBiz_scope(biz_scope);
        param.setOrg_address(org_address);
        
        setParams(param);
    }
    
    /**
     * Omits biz_scope_incity, so that field in the param stays false.
     */
    public ProfileBizscope(String biz_scope, String org_address) {
        super("/profile/bizscope", null, null);
        setRequestType(3);
        
        ProfileBizscopeParam param = new ProfileBizscopeParam();
        param.setBiz_scope(biz_scope);
        param.setOrg_address(org_address);
        
        setParams(param);
    }
    
    /**
     * Only this form sets biz_scope_bulkcargo; the other two leave it false. For example, a
     * three-argument call always has bulk cargo false.
     */
    public ProfileBizscope(boolean biz_scope_incity, String biz_scope, String org_address, boolean biz_scope_bulkcargo) {
        super("/profile/bizscope2", null, null);
        setRequestType(3);
        
        ProfileBizscopeParam param = new ProfileBizscopeParam();
        param.setBiz_scope_incity(biz_scope_incity);
        param.setBiz_scope(biz_scope);
        param.setOrg_address(org_address);
        param.setBiz_scope_bulkcargo(biz_scope_bulkcargo);
        
        setParams(param);
    }

}
