/*
 * Holds the shared constants for the client: carrier and APN codes with their names, connection
 * states, protocol and header versions, command names sent to the server, compression, platform,
 * registration, IP-source and login codes. Only constants are declared here.
 */
package com.tencent.wns;

public final class WnsConst {

	/**
	 * These operator codes are numbered separately from APN.cmcc, APN.unicom and APN.cmct, which
	 * are 10, 11 and 12, so the two sets cannot be used interchangeably.
	 */
	public static final int Operator_Unknown = 0;
	public static final int Operator_CMCC = 1;
	public static final int Operator_Unicom = 2;
	public static final int Operator_CMCT = 3;
	public static final int Operator_WIFI = 4;

	public static final String BUSICOMPCONTROL = "busiCompCtl";

	public static final int CONN_FAILED = 0;
	public static final int HANDSHAKE_FAILED = 1;
	public static final int PACKAGE_FAILED = 2;
	
	
	public static final String DEFAULT_DNS = "wns.qq.com";
	
	public static final String ENCODE_CODE = "UTF-8";
	
	/**
	 * Declared as char although they hold the small numbers 2 and 3, not the digit characters.
	 */
	public static final char HEADER_VERSION2 = 2;
	public static final char HEADER_VERSION3 = 3;
	
	public static final int INVALID_PROTOCOL = 2;
	
	
	public static final int FAST_NEED_A2 = 0;
	public static final int FAST_NEED_B2 = 1;
	public static final int FAST_ENABLED = 2;
	

	public static final int LoginAppId = 549000910;

	public static final int TCP_PROTOCOL = 0;
	public static final int HTTP_PROTOCOL = 1;

	public static final int SIG_ALL_OK = 0;
	public static final int SIG_ONLY_A2A1 = 1;
	public static final int SIG_ALL_EXPIRED = 2;

	/**
	 * Connection states start at 1, so 0 is not a valid state.
	 */
	public static final int STATE_NOTCONNECTED = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final String WNSSDK_VERSION = "1.0";
	/**
	 * Four bytes: the ASCII letters w, n, s followed by a zero byte.
	 */
	public static final byte[] WNS = {'w', 'n', 's', 0};

	/**
	 * Task.mLoginOpType starts as LOGIN_PWD, the first constant here.
	 */
	public static enum LoginOpType {
		LOGIN_PWD, LOGIN_PWDSIG, LOGIN_PWDMD5, LOGIN_AUTO, MOBILEQQ_SYNC, FAST_TRY
	}
	
	/**
	 * Byte codes from 0 to 3.
	 */
	public static final class ENC {
		public static final byte NONE = 0;
		public static final byte B2 = 1;
		public static final byte EMPTY = 2;	
		public static final byte ST = 3;	
	}

	/**
	 * Numeric APN codes from 0 to 12; APNName holds the matching lower-case name strings, in a
	 * slightly different order, so the string and the number are linked only by name.
	 */
	public static final class APN {
		public static final int unknow = 0;
		public static final int cmnet = 1;
		public static final int cmwap = 2;
		public static final int _3gnet = 3;
		public static final int _3gwap = 4;
		public static final int uninet = 5;  
		public static final int uniwap = 6; 
		public static final int wifi = 7;
		public static final int ctwap = 8;
		public static final int ctnet = 9;
		public static final int cmcc = 10;
		public static final int unicom = 11;
		public static final int cmct = 12;
	}

	public static final class APNName {
		public static final String NAME_UNKNOWN = "unknown";
		public static final String NAME_CMNET = "cmnet";
		public static final String NAME_CMWAP = "cmwap";
		public static final String NAME_3GNET = "3gnet";
		public static final String NAME_3GWAP = "3gwap";
		public static final String NAME_UNINET = "uninet";
		public static final String NAME_UNIWAP = "uniwap";
		public static final String NAME_WIFI = "wifi";
		public static final String NAME_CTWAP = "ctwap";
		public static final String NAME_CTNET = "ctnet";
		public static final String NAME_UNICOM = "unicom";
		public static final String NAME_CMCC = "cmcc";
		public static final String NAME_CMCT = "cmct";
	}

	/**
	 * Command name strings; CMD_PUSH_REGISTER, CMD_PUSH and CMD_PUSH_RSP are the push command
	 * names.
	 */
	public static final class COMMAND {
		
		
		public static final String CMD_HEARTBEAT = "wns.heartbeat";
		public static final String CMD_GETCONFIG = "wns.getconfig"; // 配置自动获取更新
		public static final String CMD_LOGUPLOAD = "wns.logupload"; // debug日志上报
		public static final String CMD_LOGCTRL = "wns.logcontrol"; // debug日志上报控制

		public static final String CMD_REPORTLOG = "wns.reportlog"; // file log上报
		public static final String CMD_SPEEDTEST = "wns.speed4test"; // wns-ip选择测速

		//内部操作命令
		public static final String CMD_REPORTLOG_FORCE = "wns.forceReportLog"; // 强制上报

		
		//推送协议，跟服务器协商的协议名
		public static final String CMD_PUSH_REGISTER = "wns.push.register"; // 注册推送协议 	
		public static final String CMD_PUSH = "wns.push"; // 推送协议
		public static final String CMD_PUSH_RSP = "wns.pushrsp"; // 推送响应协议
		
		public static final String CMD_TRANSFER = "QmfService.Transfer";
		
		
		public static final String CMD_GET_SERVERLIST = "wns.serverlist"; // 获取ip-list接口
		public static final String CMD_SETTING = "wns.setting"; // 配置下载
		
		public static final String CMD_HELLO = "wns.handshake";
		public static final String CMD_B2LOGIN = "wns.login";
		public static final String CMD_B2LOGOFF = "wns.logoff";
	}

	// 压缩
	public static final class COMPRESS {
		/**
		 * ZLIB_ALL is 1 and PIN_PAKAGE is 0x100, which sit on separate bits, so both fit in one
		 * int without clashing; NONE is 0 and sets no bit.
		 */
		public static final int NONE = 0;
		public static final int ZLIB_ALL = 1;
		public static final int PIN_PAKAGE = 0x100;
	
	}

	public static final class PLAFORM {
		public static final byte IPHONE = 0x01;
		public static final byte ANDROID = 0x02;
	}
	
	public static final class REG {
		public static final int REGTYPE_QQ = 0;
		public static final int REGTYPE_MOBILE = 1;
		public static final int REGTYPE_EMAIL = 3;
	}
	
	//ip来源
	public static final int OPTI_IP 	= 0x01;		//统计最优IP
	public static final int REDIRECT_IP	= 0x02;		//主备站重定向ip
	public static final int RECENTLY_IP	= 0x03;		//历史最佳ip
	public static final int DOMAIN_IP	= 0x04;		//域名对应的ip
	public static final int BACKUP_IP	= 0x05;		//备份域名
   
	/**
	 * ED, ING and LESS are login progress values 0, 1 and 2.
	 */
	public static final class LOGIN {
		public static final int ED = 0;
		public static final int ING = 0x01;
		public static final int LESS = 0x02;

		public static final int LOGIN_E_SUCCESS = 0;
		public static final int LOGIN_E_PWD_WRONG = 1;
		public static final int LOGIN_E_GET_IMAGE = 2;
		
		/**
		 * WITHOUT_PASSWORD, AUTO, WITHDMD5 and SYNC are 1, 2, 4 and 8, one bit each, but
		 * WITH_PASSWORD is 0 and so has no bit of its own to test.
		 */
		public static final int LOGIN_TYPE_WITH_PASSWORD = 0;
		public static final int LOGIN_TYPE_WITHOUT_PASSWORD = 1;
		public static final int LOGIN_TYPE_AUTO = 2;
		public static final int LOGIN_TYPE_WITH_PASSWORDMD5 = 4;
		public static final int LOGIN_TYPE_SYNC = 8;
	}

}
