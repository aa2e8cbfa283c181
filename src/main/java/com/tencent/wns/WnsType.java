/*
 * Plain data holders passed between the service and its callers. WnsService.getBasicUserInfo fills
 * UserSimpleInfo, getUserSigInfo builds UserSigInfo, and UserInfo is the stored per-account record
 * behind the user list.
 */
package com.tencent.wns;

public class WnsType {
	/** 用户基本资料 */
	public static class UserSimpleInfo {
		/**
		 * The byte-array fields are copied as raw bytes from the simple-info lookup, with no
		 * conversion.
		 */
		public long 	mUin;						// 用户Uin
		public byte[] 	mFace;						// 用户头像
		public byte[] 	mAge; 						// 用户年龄
		public byte[] 	mGander; 					// 用户性别
		public byte[] 	mNick;						// 用户昵称	
		public String 	mAcount; 			// 用户帐号
	}
	
	/** 票据基本资料 */
	public static class UserSigInfo {
		/**
		 * mA2 is the encrypted form of mNakedA2. Any field here may be null when no ticket data is
		 * available.
		 */
		public byte[] 	mA2;		// 加密A2
		public byte[] 	mB2;
		public byte[] 	mSid;
		public byte[] 	sKey;
		
		public byte[] 	mNakedA2;	// 明文A2
	}
	
	/** 用户信息 */
    public static class UserInfo {

        /**
         * Account has no setter and is fixed at construction, while uin can be changed later.
         */
        private String 	account; 		// 用户帐号
        private String 	uin;			// 用户uin
        private int 	loginType; 					// 登录类型
        /**
         * getLastLoginUserInfo compares this value across users to pick the most recent login.
         */
        private long 	loginTime; 					// 上一次登录时间
        private int 	age; 						// 用户年龄
    	private int 	gender; 					// 用户性别
    	private int 	faceId; 					// 用户头像id
    	private String 	nickName; 					// 用户昵称
        /**
         * Arrays are stored by reference, so the caller and this object share the same bytes.
         */
        private byte[] 	passwordSig;				// 口令签名
        private byte[] 	sKey;
        
        public byte[] getsKey() {
        	return sKey;
        }
        
        public void setsKey(byte sKey[]) {
        	this.sKey = sKey;
        }

        /**
         * Leaves strings and arrays null and numbers 0 until the setters run.
         */
        public UserInfo() {

        }

		public UserInfo(String account, String uin, int loginType, long loginTime, int age, int gender, int faceId, String nickName, byte[] passwordSig, byte[] sKey) {
            this.account = account;
            this.uin = uin;
            this.loginType = loginType;
            this.loginTime = loginTime;
            this.age = age;
            this.gender = gender;
            this.faceId = faceId;
            this.nickName = nickName;
            this.passwordSig = passwordSig;
            this.sKey = sKey;
        }

        /**
         * Returns the account; the method name is spelled getAcount.
         */
        public String getAcount() {
            return account;
        }

        public String getUin() {
            return uin;
        }

        public void setloginType(int loginType) {
            this.loginType = loginType;
        }

        public int getloginType() {
            return this.loginType;
        }

        public void setPasswordSig(byte[] passwordSig) {
            this.passwordSig = passwordSig;
        }

        public byte[] getPasswordSig() {
            return this.passwordSig;
        }

        public void setUin(String uin) {
            this.uin = uin;
        }

        public long getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(long loginTime) {
            this.loginTime = loginTime;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getFaceId() {
            return faceId;
        }

        public void setFaceId(int faceId) {
            this.faceId = faceId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

}
