/*
 * Reply envelope whose payload rows each hold just the ycode string, returned inside a list like
 * the other replies in this package.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseVerficationCodeEntity {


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

        public String ycode;
    }
}
