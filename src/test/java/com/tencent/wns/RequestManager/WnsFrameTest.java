/*
 * Checks the WNS frame format from end to end. A HandShakeRequest packs a frame, WupBuffer
 * reassembles whole frames from pieces of a byte stream and hands each to the connection callback,
 * and Parser reads a packed reply back into a QmfDownstream. A frame holds its total length at
 * byte 4, a version at byte 8, an encryption kind at byte 9 and the encrypted WUP body from byte
 * 32. A wrong magic, an encryption kind whose key is not held and a negative length are each
 * refused.
 */
package com.tencent.wns.RequestManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.Network.IConnectionCallback;
import com.tencent.wns.Network.Parser;
import com.tencent.wns.Network.WnsSocketExecption;
import com.tencent.wns.Network.WupBuffer;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Frames as Request packs them, cut from a stream by WupBuffer and read by Parser. */
@RunWith(RobolectricTestRunner.class)
public class WnsFrameTest {

    /**
     * Frames passed to OnRecv, kept in the order they arrive.
     */
    private final List<byte[]> frames = new ArrayList<byte[]>();

    private final IConnectionCallback collector = new IConnectionCallback() {
        public boolean OnDisconnect() { return true; }
        public boolean OnConnect(boolean ok, int code, String ip) { return true; }
        public boolean OnRecv(byte[] buf) { frames.add(buf); return true; }
        public boolean OnTimeOut(int seq, int code) { return true; }
        // Any buffer error fails the test at once.
        public boolean onError(int code) { fail("error " + code); return true; }
        public boolean onStart(long id) { return true; }
        public boolean onSendBegin(int seq) { return true; }
        public boolean onSendEnd(int seq) { return true; }
    };

    @Test
    public void packedRequestIsCutByWupBufferAndParsedBack() throws Exception {
        // Passing true here shows up as body type 1 (redirect asked for), and the 7 shows up as
        // the apn type in the body.
        HandShakeRequest req = new HandShakeRequest(true, null, 30000, (byte) 0, (byte) 7, (byte) 0);
        byte[] frame = req.executeRequest();

        // two frames back to back, arriving in pieces that split the header
        byte[] stream = Arrays.copyOf(frame, frame.length * 2);
        System.arraycopy(frame, 0, stream, frame.length, frame.length);
        WupBuffer buffer = new WupBuffer(collector, 16);
        // The first piece is 5 bytes long and ends inside the length field at bytes 4 to 7, so the
        // buffer has to wait for more before it can cut a frame.
        buffer.append(Arrays.copyOfRange(stream, 0, 5), 5);
        // The second piece carries the rest of frame one plus 20 bytes of frame two; the third
        // ends the stream exactly, since 5 + (frame.length + 15) + (frame.length - 20) = 2 *
        // frame.length.
        buffer.append(Arrays.copyOfRange(stream, 5, frame.length + 20), frame.length + 15);
        buffer.append(Arrays.copyOfRange(stream, frame.length + 20, stream.length), frame.length - 20);
        assertEquals(2, frames.size());
        assertArrayEquals(frame, frames.get(0));
        assertArrayEquals(frame, frames.get(1));

        // The length at offset 4 counts the whole frame, header included.
        assertEquals(frame.length, ByteConvert.bytesToInt(frame, 4));
        assertEquals(2, frame[8]); // version
        assertEquals(2, frame[9]); // enc: zero key
        // The body begins after the 32-byte header and is opened with the empty cryptor that the
        // zero-key kind uses.
        QmfUpstream up = WupTool.decodeWup(QmfUpstream.class,
                new EmptyCryptor().decrypt(Arrays.copyOfRange(frame, 32, frame.length)));
        assertEquals("wns.handshake", up.ServiceCmd);
        assertEquals(req.getSeqNo(), up.Seq);
        WnsCmdHandShakeReq body = WupTool.decodeWup(WnsCmdHandShakeReq.class, up.BusiBuff);
        assertEquals(1, body.type); // redirect asked for
        assertEquals(7, body.mgr_info.apn_type);

        // a reply packed the same way is read back by Parser
        QmfDownstream reply = new QmfDownstream(up.Seq, 10001L, 0, up.ServiceCmd, new byte[] {1, 2, 3},
                new UniAttribute().encode());
        // The reply is built with the same pack() method that produced the request frame, so
        // Parser reads the same layout.
        byte[] replyFrame = req.pack((char) 2, (byte) 2, 0, 65537, 10001L, null,
                new EmptyCryptor().encrypt(WupTool.encodeWup(reply)));
        QmfDownstream parsed = new Parser(replyFrame).parse();
        assertEquals(up.Seq, parsed.Seq);
        assertEquals("wns.handshake", parsed.ServiceCmd);
        assertArrayEquals(new byte[] {1, 2, 3}, parsed.BusiBuff);
    }

    @Test
    public void badFramesAreRefused() throws Exception {
        HandShakeRequest req = new HandShakeRequest(false, null, 30000, (byte) 0, (byte) 7, (byte) 0);
        byte[] frame = req.executeRequest();

        byte[] badMagic = frame.clone();
        // With its first byte, the magic, broken, the frame makes Parser return null rather than
        // throw.
        badMagic[0] = 'x';
        assertNull(new Parser(badMagic).parse());

        // an ST-encrypted reply is dropped while no ST key is held
        byte[] stFrame = frame.clone();
        // Kind 3 at byte 9 marks ST encryption.
        stFrame[9] = 3;
        assertNull(new Parser(stFrame).parse());

        byte[] negative = frame.clone();
        // A length field of -1 makes WupBuffer throw with code 517 instead of waiting for more
        // bytes.
        System.arraycopy(ByteConvert.intToBytes(-1), 0, negative, 4, 4);
        try {
            new WupBuffer(collector, 16).append(negative, negative.length);
            fail("negative length accepted");
        } catch (WnsSocketExecption e) {
            assertEquals(517, e.errCode);
        }
    }
}
