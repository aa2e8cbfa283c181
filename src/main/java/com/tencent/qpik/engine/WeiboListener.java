/*
 * Callbacks for authorization and photo sharing results, invoked by WeiboManager.
 */
package com.tencent.qpik.engine;

public interface WeiboListener {
    public void onWeiboAuthorizeSucceed();
    public void onWeiboAuthorizeFail();
    public void onWeiboShareSucceed();
    public void onWeiboShareFail();
    public void onWeiboShareDoing();
}
