/*
 * Reply envelope with param typed as a bare Object rather than a list; each payload row holds nine
 * string fields and one boolean, sfzt, all public and set directly.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseDeviceInfoEntity {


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

        public String bx;
        public String bqh;
        public String lx;
        public String ys;
        public String djrq;
        public String clsl;
        public String shzt;
        public String cph;
        public boolean sfzt;
        public String pinPai;
    }
}
