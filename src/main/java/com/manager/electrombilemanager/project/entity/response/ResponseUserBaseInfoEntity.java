/*
 * Reply envelope whose payload rows hold five strings, dz, zcsj, sfzh, xm and phone, with no
 * numeric fields and no checks on what is set.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseUserBaseInfoEntity {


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

        public String dz;
        public String zcsj;
        public String sfzh;
        public String xm;
        public String phone;
    }
}
