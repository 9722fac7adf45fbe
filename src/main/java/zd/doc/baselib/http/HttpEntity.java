/*
 * Request descriptor naming a target cls and fun with a payload list; RequestQueueWrapper
 * serializes the whole object with Gson into its params field.
 */
package zd.doc.baselib.http;

import java.util.List;

public class HttpEntity {
    public int type;

    public int status;

    public String cls;

    public String fun;

    public List payload;

    public List<Object> param;

    public HttpEntity(String cls, String fun, List payload) {
        this.cls = cls;
        this.fun = fun;
        this.payload = payload;
    }
}
