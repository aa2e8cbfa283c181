/*
 * Names the database tables and the column strings for stored user, IP, login and uid records. ID
 * is the row id column name. Each nested class groups the column names of one table.
 */
package com.tencent.wns.Configuration;

public class Columns {
	public static final String ID = "_id";
	public static final String TABLE_USERINFO = "UserInfo";
	public static final String TABLE_IPINFO = "IpInfo";
	public static final String TABLE_LOGININFO = "LoginInfo";
	public static final String TABLE_UIDINFO = "UidInfo";
	
	static final class UserInfo {
		public static final String ACCOUNT = "account";
		public static final String UIN = "uin"; 
		public static final String AGE = "age"; 
		public static final String FACEID = "faceId"; 
		public static final String NICKNAME = "nickName"; 
		public static final String PASSWORDSIG = "sig";
		public static final String SKEY = "skey";
		public static final String LOGINTYPE = "loginType";
		public static final String GENDER = "gender";
		/**
		 * Rows are read and written under these literal strings, so renaming one stops older rows
		 * from matching.
		 */
		public static final String LOGINTIME  = "longinTime";
	}
	
	static final class IpInfo {
		public static final String TYPE = "type";
		/**
		 * The PLMN value is stored under the column name mccmnc.
		 */
		public static final String PLMN = "mccmnc";
		public static final String IP_ADDRESS = "ip";
		public static final String PORT = "port";
	}
	
	static final class LoginInfo {
		public static final String ACCOUNT = "account";
		public static final String B2_KEY = "B2_KEY";
		public static final String GTKEY_B2 = "GTKEY_B2";
	    public static final String UID = "UID";
	}
	
}
