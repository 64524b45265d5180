// Stand-in for the WeChat SDK (not served with these members): an image to share.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public byte[] imageData;
}
