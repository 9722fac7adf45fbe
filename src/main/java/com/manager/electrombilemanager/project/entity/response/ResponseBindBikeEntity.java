/*
 * Reply envelope with the shared status, code and routing fields, whose payload is a list of
 * PayloadBean rows holding string fields plus the integer zt and cid values.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseBindBikeEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<?> param;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String djh;
        public String cjh;
        public String clys;
        public int zt;
        public int cid;
        public String clpp;
    }
}
