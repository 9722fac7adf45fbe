/*
 * Lazily created process-wide singleton around one Gson instance, used to turn objects into JSON
 * and JSON back into a requested class.
 */
package zd.doc.baselib.http;

import com.google.gson.Gson;

public class GsonWrapper {
    private static GsonWrapper gsonWrapper;

    private Gson gson;

    private Class clazz;

    private GsonWrapper() {
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static GsonWrapper instanceOf() {
        if (gsonWrapper == null) {
            gsonWrapper = new GsonWrapper();
        }
        return gsonWrapper;
    }

    /**
     * Any parse exception is swallowed, so callers receive null when parsing fails.
     */
    public <T> T parseJson(String json, Class<T> clazz) {
        T ob = null;
        try {
            ob = gson.fromJson(json, clazz);
        } catch (Exception e) {

        }

        return ob;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
