/*
 * Holds a compile-time debug flag, set to false here.
 */
package zd.doc.baselib;

public class Common {
    public static final boolean ISDEBUG = false;
}
