package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's message (WeChat is another app; its SDK here is not served by any
 * registry under this package).
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
