/*
 * Reply envelope whose param is a bare Object instead of a list; each payload row holds an int
 * cid, an untyped deviceId and an int zt.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseBindEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public Object param;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public int cid;
        public Object deviceId;
        public int zt;
    }
}
