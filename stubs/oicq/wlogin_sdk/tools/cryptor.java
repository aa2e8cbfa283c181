// Stand-in for the outside sign-in SDK's cipher (oicq.wlogin_sdk.tools.cryptor): the same cipher as the
// project's own com.tencent.wns.Tools.Cryptor, to which it hands on.
package oicq.wlogin_sdk.tools;

import com.tencent.wns.Tools.Cryptor;

public class cryptor {

    public static byte[] encrypt(byte[] in, int begin, int sz, byte[] key) {
        return Cryptor.encrypt(in, begin, sz, key);
    }

    public static byte[] decrypt(byte[] in, int begin, int sz, byte[] key) {
        return Cryptor.decrypt(in, begin, sz, key);
    }
}
