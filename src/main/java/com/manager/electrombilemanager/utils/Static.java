/*
 * Holds the string constants that other code uses as names and keys: SP_ entries, FUN_ operation
 * names alongside CLS_ group names, INTENT_EXTRA_ keys and one bundle key. No code runs here, and
 * the string values, not the constant names, are what readers and receivers match. So renaming a
 * constant is harmless, but changing a value breaks anything that matches the old string.
 */
package com.manager.electrombilemanager.utils;

public class Static {
	
	/**
	 * 字符串常量区
	 */
	public static class StaticString {
		
		public final static String BUNDLE_EXTRA_TYPE = "BUNDLE_EXTRA_TYPE";
		
		/**
		 * Each SP_ value here equals its constant's own name, except SP_UMENG_DEVICE_TOKEN, whose
		 * value differs from its name.
		 */
		public final static String SP_APP = "SP_APP";
		public final static String SP_USER = "SP_USER";
		public final static String SP_VOTE = "SP_VOTE";
		public final static String SP_UMENG_DEVICE_TOKEN = "";
		public final static String SP_CURRENTDEVICEID = "SP_CURRENTDEVICEID";
		public final static String SP_CURRENTDEVICEISSAVE = "SP_CURRENTDEVICEISSAVE";
		public final static String SP_CURRENTDEVICENAME = "SP_CURRENTDEVICENAME";
		public final static String SP_CURRENTCID = "SP_CURRENTCID";
		public final static String SP_PHONE = "SP_PHONE";
		public final static String SP_SHOWDIALOG = "SP_SHOWDIALOG";
		public final static String SP_USERNAME = "SP_USERNAME";
		//接口方法
		
		public final static String FUN_USERLOGIN = "userLogin";
		/**
		 * FUN_ values are lowerCamelCase words, not copies of the constant names, so each must
		 * match its spelling exactly, including case.
		 */
		public final static String FUN_GETPAGE = "getPage";
		public final static String FUN_GETBUSINESS = "getBusiness";
		public final static String FUN_ZSZDONESTEP = "zszdOneStep";
		public final static String FUN_ZSZDTWOSTEP = "zszdTwoStep";
		public final static String FUN_FEEDBACK = "feedback";
		public final static String FUN_CHECKPHONE = "checkPhone";
		public final static String FUN_REGISTERINFO = "registerInfo";
		public final static String FUN_ADDSTATION = "addStation";
		public final static String FUN_ADDBUSINESS = "addBusiness";
		public final static String FUN_EDITPASS = "editPass";
		public final static String FUN_GETYZM = "getYzm";
		public final static String FUN_FORGETPASS = "forgetPass";
		public final static String FUN_GETCINFOBYID = "getCinfoById";
		public final static String FUN_GETROUTEBYCID = "getRouteByCid";
		public final static String FUN_GETZBBYCID = "getZbByCid";
		public final static String FUN_GETCARSBYPHONE = "getCarsByPhone";
		public final static String FUN_GETDQ = "getDq";
		public final static String FUN_GETNEWS = "getNews";
		public final static String FUN_GETBJLIST = "getBjlist";
		public final static String FUN_PINGBJBYBID = "pingBjByBid";
		public final static String FUN_GETUINFOBYPHONE = "getUinfoByphone";
		public final static String FUN_YUYUE = "yuYue";
		/**
		 * Unlike the other FUN_ values, this one starts with a capital letter, "AddBjinfo".
		 */
		public final static String FUN_ADDBJINFO = "AddBjinfo";
		public final static String FUN_GETSTATIONS = "getStations";
		public final static String FUN_GETZDLIST = "getZdlist";
		public final static String FUN_SETDEFENCE = "setDefence";
		public final static String FUN_GETPP = "getPp";
		public final static String FUN_GETXS = "getXs";
		public final static String FUN_ADDSERVICE = "addService";
		public final static String FUN_GETSERVICE = "getService";
		public final static String FUN_GETSERVICEXS = "getServiceXs";

		
		
		//类名
		public final static String CLS_USERCLS = "userCls";
		/**
		 * CLS_ values follow the same lowerCamelCase pattern as the FUN_ values, and each ends in
		 * "Cls".
		 */
		public final static String CLS_CARINFOCLS = "carInfoCls";
		public final static String CLS_COMMONCLS = "commonCls";
		public final static String CLS_ROUTECLS = "routeCls";
		public final static String CLS_SERVICECLS = "serviceCls";
		public final static String CLS_CASECLS = "caseCls";
		public final static String CLS_NEWSCLS = "newsCls";
		public final static String CLS_SECRETCLS ="secretCls";
		
		//传输参数字符串
		
		public final static String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
		/**
		 * Each INTENT_EXTRA_ value equals its constant's name, and DEVICEID and DEVICEID2 are
		 * distinct keys, so both can be carried together.
		 */
		public final static String INTENT_EXTRA_CITY = "INTENT_EXTRA_CITY";
		public final static String INTENT_EXTRA_AREA = "INTENT_EXTRA_AREA";
		public final static String INTENT_EXTRA_BOOLEAN="INTENT_EXTRA_BOOLEAN";
		public final static String INTENT_EXTRA_PHONE="INTENT_EXTRA_PHONE";
		public final static String INTENT_EXTRA_ID="INTENT_EXTRA_ID";
		public final static String INTENT_EXTRA_ENTITY="INTENT_EXTRA_ENTITY";
		public final static String INTENT_EXTRA_FROMWHERE="INTENT_EXTRA_FROMWHERE";
		public final static String INTENT_EXTRA_DEVICEID = "INTENT_EXTRA_DEVICEID";
		public final static String INTENT_EXTRA_DEVICEID2= "INTENT_EXTRA_DEVICEID2";
		
	}

}
