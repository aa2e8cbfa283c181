/*
 * Decodes a downstream packet held in datas, which must be set through the constructor or setDatas
 * before parse. parse reads the fixed header fields in order and picks a decryptor from the
 * encryption byte. It then skips the variable-length B2 block and the version-dependent extra
 * fields. headerLength counts the bytes consumed alongside the reader, so onReceive knows where
 * the encrypted payload begins. The payload is decrypted and decoded as a QmfDownstream. The
 * result is null on a wrong magic value, a missing key or a failed decryption.
 */
package com.tencent.wns.Network;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.RequestManager.B2Cryptor;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.RequestManager.Cryptor;
import com.tencent.wns.RequestManager.EmptyCryptor;
import com.tencent.wns.RequestManager.NoneCryptor;
import com.tencent.wns.RequestManager.STCryptor;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.WnsConst;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Parser {

	private static final String TAG = Parser.class.getName();
		

	private byte[] datas;
	
	public Parser() {
		
	}
	
	public Parser(byte[] datas) {
		this.datas = datas;
	}

	/**
	 * 将下行数据解析成下行数据包
	 * @return 解析得到的下行数据包, 标识不符或无法创建解密类时为null
	 * @throws IOException
	 */
	public QmfDownstream parse() throws IOException {
		QmfDownstream downstream = null;
		int headerLength = 0;
		ByteArrayInputStream reader = new ByteArrayInputStream(datas);
		
		// 1.WNS标识, 4个字节
		byte[] wns = ByteConvert.readByte(reader, 4);
		headerLength += 4;
		// A magic mismatch returns null before any other field is read.
		if(!Util.compare(wns, WnsConst.WNS)) {
			return null;
		}

		// 2.数据包长度, 4个字节
		ByteConvert.readByte(reader, 4);
		// The declared packet length is read but not checked, and the payload size comes from the
		// array length instead.
		headerLength += 4;

		// 3.版本号, 1个字节
		int version = reader.read();
		headerLength += 1;
		
		// 4. 加密方式, 1个字节
		byte enc = (byte)reader.read();
		headerLength += 1;

		
		// An unusable encryption type or a missing key stops parsing here, before the rest of the
		// header is read.
		Cryptor cryptor = createCryptor(enc);
		if(cryptor == null)
			return null;

		// 5. 标志位, 4个字节
		byte[] cmdB = ByteConvert.readByte(reader, 4);
		int cmd = ByteConvert.bytesToInt(cmdB);
		headerLength += 4;
		// 6. 跳过4个字节
		ByteConvert.readByte(reader, 4);
		headerLength += 4;
		

		// 7. 用户UIN, 8个字节
		byte[] uinB = new byte[8];
		ByteConvert.readBytes(reader, uinB, 0, 8);
		long uin = ByteConvert.bytesToLong(uinB);
		headerLength += 8;

		// 8. B2长度, 用2个字节标示
		byte[] webRequestLenB = new byte[2];
		ByteConvert.readBytes(reader, webRequestLenB, 0, 2);
		// The value is a two-byte unsigned length from 0 to 65535, and that many B2 bytes are
		// consumed next.
		int webRequestLen = ByteConvert.bytesToUshort(webRequestLenB);
		headerLength += 2;

		// 9. B2数据
		byte[] linkIdB = new byte[webRequestLen];
		ByteConvert.readBytes(reader, linkIdB, 0, webRequestLen);
		// The fixed fields total 28 bytes, so a 16-byte B2 block makes headerLength 44 at this
		// point.
		headerLength += webRequestLen;
		
		// 10. 根据版本号读取额外的头部数据
		headerLength = readExtraData(reader,headerLength,version);
		
		downstream = onReceive(datas, headerLength, cryptor, uin, cmd);

		return downstream;
	}
	
	/**
	 * Version 2 adds 4 header bytes, version 3 adds 8, and any other version adds none; version 3
	 * with a 16-byte B2 block gives 52.
	 */
	private int readExtraData(ByteArrayInputStream reader, int headerLength, int version) throws IOException {
		
		switch(version)
		{
		case 2:
			// 10.1 跳过4个字节
			ByteConvert.readByte(reader, 4);
			headerLength += 4;
			break;
		case 3:
			// 10.1 跳过4个字节
			ByteConvert.readByte(reader, 4);
			headerLength += 4;
			
			// 10.2 processSequenceNo
			byte[] seqNO = ByteConvert.readByte(reader, 4);
			ByteConvert.bytesToInt(seqNO);
			headerLength += 4;
			break;
		}
		return headerLength;
	}

	/**
	 * 解密头部之后的数据并解析成为QmfDownstream
	 * @param buffer 下行数据包
	 * @param seekPos 头部长度
	 * @return qmfDownstream, 解密失败时为null
	 */
	private QmfDownstream onReceive(byte[] buffer, int seekPos, Cryptor cryptor, long userid, int cmd) {
		QmfDownstream downstream = null;
		if(cryptor != null) {
			// In parse, buffer and datas are the same array, so this copies every byte after the
			// header; a header longer than the packet makes the size negative and the allocation
			// throws.
			byte[] bussiBuffer = new byte[buffer.length-seekPos];
			System.arraycopy(datas, seekPos, bussiBuffer, 0, buffer.length-seekPos);
			
			// A decryption failure is reported as null rather than thrown.
			byte[] outbuf = cryptor.decrypt(bussiBuffer);
			if (outbuf == null) {
				return null;
			}
			
			downstream = WupTool.decodeWup(QmfDownstream.class, outbuf);
		}

		return downstream;
	}

	/**
	 * 设置数据缓冲区
	 * @param datas 下行wns平台数据包
	 */
	public void setDatas(byte[] datas) {
		// Replaces the packet, so one Parser can decode several packets in turn.
		this.datas = datas;
	}
	
	/**
	 * 根据加密方式创建解密类
	 * @param propno 加密方式
	 * @return cryptor, 所需密钥不存在时为null
	 */
	public Cryptor createCryptor(byte propno) {
		// Value 1 uses the B2 key, 2 uses EmptyCryptor, 3 uses the user ST key, and any other
		// value uses NoneCryptor; null is returned only when the key for 1 or 3 is absent.
		Cryptor cryptor = null;
		if(propno == 1) {
			if(GlobalManager.Instance().getGTKEY_B2() == null) {
				return null;
			}
			cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
		}
		else if(propno == 2) {
			cryptor = new EmptyCryptor();
		}
		else if(propno == 3) {
			if(GlobalManager.Instance().getWUserSigInfo()._userSt_Key == null) {
				return null;
			}
			cryptor = new STCryptor(GlobalManager.Instance().getWUserSigInfo()._userSt_Key);
		}
		else {
			cryptor = new NoneCryptor();
		}
		return cryptor;
	}
}
