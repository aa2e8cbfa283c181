/*
 * Collects bytes read from a connection in a growing array and cuts complete frames out of it for
 * an IConnectionCallback. append adds the new bytes after the buffered ones. It then calls
 * setFrame on the start of the array again and again, and removeToBegin shifts each consumed frame
 * off the front, until setFrame returns 0. setFrame accepts a raw frame that starts with the
 * WnsConst.WNS magic and a length field, or an HTTP response that carries such a frame; any other
 * data goes to onError. position counts the valid bytes and is shared by every step.
 */
package com.tencent.wns.Network;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;

import java.io.IOException;

public class WupBuffer {

	private static final int SHORT_LENGTH = 2;
	private static final int INTEGER_LENGTH = 4;

	private static final int WNS_HEAD_LENGTH = 4;
	private static final int WNS_CONTENT_VERSION_POS = 8;
	private static final int WNS_CONTENT_B2_LENGTH_POS = 26;
	
	private static String TAG = WupBuffer.class.getName();

	/**
	 * Holds the buffered bytes from index 0 up to position. It stays null if the constructor ran
	 * out of memory, and then append does nothing.
	 */
	byte[] buffer = null;

	int position = 0;

	IConnectionCallback callback = null;

	public WupBuffer(IConnectionCallback theCallback, int bufferSize) {
		try {
			callback = theCallback;
			buffer = new byte[bufferSize];
		} catch (OutOfMemoryError e) {
			WNSLog.e(TAG, "WupBuffer init fali", e);
		}
	}

	private void copy(byte[] dest, int destOffset, byte[] src, int srcOffset,
			int thelength) {
		for (int i = 0; i < thelength; i++) {
			dest[destOffset++] = src[srcOffset + i];
		}
	}

	/**
	 * Moves the bytes from oldPos up to position down to index 0 and sets position to their count.
	 * For example, position 30 and oldPos 12 leave 18 bytes.
	 */
	private void removeToBegin(int oldPos) {
		if (null == buffer)
			return;
		int length = position - oldPos;
		position = 0;
		for (int i = 0; i < length; i++) {
			buffer[position++] = buffer[oldPos + i];
		}
	}

	public void append(byte[] theBuffer, int length) throws WnsSocketExecption,
			IOException {
		if (null == buffer) {
			return;
		}

		// When there is not enough room, the array grows to exactly position + length bytes;
		// nothing in the code ever shrinks it.
		if (buffer.length - position < length) {
			byte[] tempBuffer = new byte[position + length];
			copy(tempBuffer, 0, buffer, 0, position);
			copy(tempBuffer, position, theBuffer, 0, length);

			buffer = tempBuffer;
			position += length;
		} else {
			copy(buffer, position, theBuffer, 0, length);
			position += length;
		}
		int total = position;
		// Each pass consumes one frame from the start of the array. A return of 0 means the rest
		// is incomplete and must wait for the next append.
		while (total > 0) {
			int frameLength = setFrame(buffer);
			if (frameLength == 0) {
				break;
			}
			removeToBegin(frameLength);
			total -= frameLength;
			WNSLog.i(TAG, "total = " + total);
		}
	}

	boolean isHttpHead(byte[] head) {
		String temp = new String(head).substring(0, 4);
		String UpperCase = temp.toUpperCase();
		return (head != null 
				&& UpperCase.charAt(0) == 'H'
				&& UpperCase.charAt(1) == 'T'
				&& UpperCase.charAt(2) == 'T' 
				&& UpperCase.charAt(3) == 'P');
	}

	boolean isWNSHead(byte[] head) {
		return (head != null && head.length >= WnsConst.WNS.length
				&& head[0] == WnsConst.WNS[0] 
				&& head[1] == WnsConst.WNS[1]
				&& head[2] == WnsConst.WNS[2] 
				&& head[3] == WnsConst.WNS[3]);
	}

	public int setFrame(byte[] theBuffer) throws WnsSocketExecption,
			IOException {
		int frameSize = 0;
		if (position < WNS_CONTENT_VERSION_POS) { 
			// @ 这里判断你需要至少8个字节 为了计算包头长度
			frameSize = 0;
			WNSLog.i(TAG, "setFrame position = " + position);
		} else if (isWNSHead(theBuffer)) {
			// The length field at offset 4 counts the whole frame, magic included, because the
			// frame is cut as the first frameSize bytes.
			frameSize = ByteConvert.bytesToInt(theBuffer, WNS_HEAD_LENGTH);
			
			if (frameSize > GlobalManager.Instance().getSettings().max_packet_size) {
				throw new WnsSocketExecption("read TCP body", 517);
			}
			
			if (frameSize < 0) {
				throw new WnsSocketExecption("read TCP body", 517);
			}
			
			// The frame is still incomplete. For a header version other than VERSION2, once enough
			// bytes have arrived, the sequence number is read and passed to OnTimeOut. For
			// example, a key length of 16 puts it at 28 + 16 + 4 = 48, which needs position and
			// frameSize of at least 52.
			if (frameSize > position) {
				if (frameSize >= WNS_CONTENT_B2_LENGTH_POS) {
					byte version = theBuffer[WNS_CONTENT_VERSION_POS];
					if (version == WnsConst.HEADER_VERSION2) {
						return 0;
					}

					final int B2_KEY_POS = WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH;
					if (position < B2_KEY_POS) {
						return 0;
					}
					short b2KeyLength = ByteConvert.bytesToShort(theBuffer,WNS_CONTENT_B2_LENGTH_POS);
					if (b2KeyLength >= 0
							&& frameSize >= B2_KEY_POS + b2KeyLength + 4 + INTEGER_LENGTH
							&& position >= B2_KEY_POS + b2KeyLength + 4 + INTEGER_LENGTH) {
						final int SEQ_POS = B2_KEY_POS + b2KeyLength + 4;
						int seqNo = ByteConvert.bytesToInt(theBuffer, SEQ_POS);
						callback.OnTimeOut(seqNo, 530);
					}
				}
				frameSize = 0;
			} else {
				WNSLog.i(TAG, "setFrame size = " + frameSize);
				// Copies the frame so the callback gets bytes that removeToBegin will not
				// overwrite later.
				byte[] recvBuf = new byte[frameSize];
				copy(recvBuf, 0, theBuffer, 0, frameSize);
				callback.OnRecv(recvBuf);
			}
		} else if (isHttpHead(theBuffer)) {
			if (position < 220) {
				WNSLog.i(TAG, "HTTP CONTENT : "+ Util.bytesToASCIIString(theBuffer, position));
				WNSLog.i(TAG, "setFrame http position = " + position);
				frameSize = 0;
			} else {
				byte[] content = new byte["Content-Length:".length()];
				copy(content, 0, "Content-Length:".getBytes(), 0,"Content-Length:".length());
				
				int contentLengthPos = findFormByte(theBuffer, content);
				if (contentLengthPos < 0) {
					WNSLog.i(TAG, "HTTP CONTENT : "+ Util.bytesToASCIIString(theBuffer,position > 512 ? 512: position));
					callback.onError(526);
					frameSize = 0;
				} else {
					int contentLength = readContentLength(theBuffer,contentLengthPos);
					byte[] bSerach = new byte[4];
					bSerach[0] = WnsConst.WNS[0];
					bSerach[1] = WnsConst.WNS[1];
					bSerach[2] = WnsConst.WNS[2];
					bSerach[3] = WnsConst.WNS[3];
					// findFormByte returns the index just past the magic. So the raw frame starts
					// at index - 4, and its length field is read at index.
					int index = findFormByte(theBuffer, bSerach);
					if (index > -1) {
						int tmpSize = readHead(theBuffer, index);
						if (contentLength != tmpSize) {
							throw new WnsSocketExecption("read HTTP body fail", 526);
						}
						
						if (tmpSize > GlobalManager.Instance().getSettings().max_packet_size) {
							throw new WnsSocketExecption("read HTTP body fail", 517);
						}
						
						// position - index + 4 is the number of buffered bytes from the magic
						// onward. For example, magic at 180 gives index 184, and a 300-byte frame
						// is complete at position 480; frameSize 300 + 180 then drops the HTTP
						// header as well.
						if (contentLength > (position - index + 4)) {
							frameSize = 0;
						} else {
							byte[] recvBuf = new byte[tmpSize];
							copy(recvBuf, 0, theBuffer, index - 4, tmpSize);
							callback.OnRecv(recvBuf);
							frameSize = tmpSize + (index - 4);
						}
					} else {
						callback.onError(526);
						frameSize = 0;
					}
				}
			}
		} else {
			callback.onError(526);
			frameSize = 0;
		}
		return frameSize;
	}

	/**
	 * Compares bytes without regard to ASCII letter case, so 'c' (99) and 'C' (67), which differ
	 * by 32, match.
	 */
	boolean isEqualByte(byte first, byte second) {
		if (first == second || (Character.isLetter((char)first) && Character.isLetter((char)second) && Math.abs(first - second) == 'a' - 'A')) {
			return true;
		}
		return false;
	}
		
	/**
	 * Slides a window ending at i across the whole array. It returns i + 1, just past the first
	 * match, or -1 if there is none.
	 */
	public int findFormByte(byte[] bOrg, byte[] bSerach) {
		WNSLog.d(TAG, "findFormByte recvData");
		for (int i = bSerach.length - 1; i < bOrg.length; i++) {
			boolean result = true;
			int bSerachSize = bSerach.length;
			for (int j = 0; j < bSerachSize; ++j)
				if (!isEqualByte(bOrg[i - bSerachSize + j + 1], bSerach[j]))
					result = false;
			if (result)
				return i + 1;
		}
		return -1;
	}

	public int readHead(byte[] recvData, int offset) throws WnsSocketExecption {
		WNSLog.d(TAG, "readHead recvData");
		
		int bodySize = 0;
		// Checks the length of the whole array against 220. It returns 0 below that, or when the 4
		// bytes at offset do not fit.
		if (recvData.length < 220) {	// @ HTTP体 不可能这么小， 得理保气壮继续收
			return 0;
		} else if (offset < 0 || offset + INTEGER_LENGTH > recvData.length) {
			return 0;
		} else {
			bodySize = ByteConvert.bytesToInt(recvData, offset);
			if (bodySize <= 0 || bodySize > GlobalManager.Instance().getSettings().max_packet_size) {
				throw new WnsSocketExecption("readHead bodySize too long", 517);
			}
		}
		
		return bodySize;
	}
	
	public int readContentLength(byte[] recvData, int offset)throws WnsSocketExecption {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Gathers the characters up to the first carriage return (13) and skips spaces (32); for
		// example, " 300" followed by CR yields 300.
		for (; offset + i < recvData.length && (13 != recvData[offset + i]); i++) {
			if (32 != recvData[offset + i])
				sb.append((char) recvData[offset + i]);
		}
		if (offset + i >= recvData.length) {
			throw new WnsSocketExecption("read HTTP body fail", 526);
		}
		return Integer.valueOf(sb.toString());
	}

	/**
	 * Discards the buffered bytes but keeps the array and its size.
	 */
	public void reset() {
		position = 0;
	}

}
