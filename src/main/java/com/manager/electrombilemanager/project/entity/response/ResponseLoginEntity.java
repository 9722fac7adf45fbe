/*
 * Reply envelope with param as a bare Object; each payload row has its own int status and msg
 * string, separate from the envelope's status and code.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseLoginEntity {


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

        public String xm;
        public int vote;
        public String msg;
        public String phone;
        public int status;
    }
}
