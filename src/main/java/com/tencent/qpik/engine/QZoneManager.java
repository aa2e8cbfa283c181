/*
 * Shares a local photo with a text to the QZone space of the user signed in through WnsEngine, in
 * two network stages. shareQZone configures the global UploadService and queues an image upload
 * for the file. When the upload succeeds, publishShuoshuo posts a message pointing at the uploaded
 * photo through WnsEngine. Progress and outcome reach registered QZoneListener observers: code
 * writes the shared mEvent field, then calls fireObserverEvent. init must supply a context before
 * sharing.
 */
package com.tencent.qpik.engine;

import android.content.Context;
import android.util.Log;

import client_photo.NS_UPP_Qzone_WNS_CMD;

import com.qq.jce.wup.UniPacket;
import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.UploadAbstractTaskAdapter;
import com.tencent.component.upload.UploadException;
import com.tencent.component.upload.UploadService;
import com.tencent.component.upload.adapter.UploadImageTaskAdapter;
import com.tencent.component.upload.report.DefaultUploadImageReport;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.WnsEngine;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import shuoshuo.PublishReq;
import shuoshuo.PublishRsp;
import shuoshuo.stReqComm;

public class QZoneManager {
    private static final String TAG = "QQImage";
    private Context mContext;

    /**
     * Event code read by fireObserverEvent. Each notification sets it just before dispatching, so
     * it holds only the most recent event.
     */
    private int mEvent;
    private static final int SHARE_QZONE_SUCCEED = 0x4001;
    private static final int SHARE_QZONE_FAIL = 0x4002;
    private static final int SHARE_QZONE_DOING = 0x4003;
    
    private static QZoneManager instance;
    /**
     * Static list created by the private constructor, so it exists once getInstance has run.
     * Adding and removing are synchronized on the instance.
     */
    private static ArrayList<QZoneListener> mObservers;
    
    private QZoneManager() {    	
    	if (mObservers == null) {
    		mObservers = new ArrayList<QZoneListener>();
    	}
    }

    /**
     * Ignores null and observers already in the list, so each listener hears an event once.
     */
    public synchronized void addObserver(QZoneListener observer) {
    	if (observer == null) {
            return;
        }
    	if (mObservers == null) {
    		return;
    	}
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Observers not in the list are ignored.
     */
    public synchronized void removeObserver(QZoneListener observer) {
        if (mObservers == null || mObservers.size() == 0) {
            return;
        }

        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }
    
    /**
     * Dispatches whatever mEvent holds, so set mEvent right before calling. Unknown values notify
     * nobody. Observers are notified from a copy, so they may be added or removed meanwhile.
     */
    private void fireObserverEvent() {
        if (mObservers != null) {
            ArrayList<QZoneListener> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<QZoneListener>(mObservers);
            }
            for (QZoneListener observer : snapshot) {
                switch (mEvent) {
                	case SHARE_QZONE_SUCCEED: {
                		observer.onQZoneShareSucceed();
                		break;
                	}
                	case SHARE_QZONE_FAIL: {
                		observer.onQZoneShareFail();
                		break;
                	}
                	case SHARE_QZONE_DOING:
                		observer.onQZoneShareDoing();
                		break;
                }
            }
        }
    }    

    /**
     * Creates the single instance on the first call and returns that same object afterward.
     */
    public static QZoneManager getInstance() {
        if (instance == null) {
            instance = new QZoneManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Stores the context that shareQZone later hands to NetworkState and UploadService.
        mContext = context;
    }
    
    /**
     * Reads the nickname from the last login user info that WnsEngine holds.
     */
    public String getPtfmScreenName() {
    	return WnsEngine.getInstance().getLastLoginUserInfo().getNickName();
    }
    
    /**
     * 分享到qqzone
     */
    public void shareQZone(final String content, final String localPath) {
    	
    	// Observers hear "doing" before any setup runs, so a setup exception still yields a doing
    	// callback followed by a fail callback.
    	mEvent = SHARE_QZONE_DOING;
    	fireObserverEvent();
    	
        try {
            //---------------------------------------            
            //全局配置            
            //初始化网络状态
            NetworkState.g().setContext(mContext);
            //获取上传引擎
            UploadService.g().setContext(mContext);
            //设置上传服务器
            UploadService.g().setHost(System.getProperty("qpik.upload.host", "wns.wnspic.com"));
            // Host and port can be overridden through the qpik.upload.host and qpik.upload.port
            // system properties. Integer.getInteger falls back to 80 when the port property is
            // absent or not a number. 8080 is passed as the second port.
            UploadService.g().setPort(Integer.getInteger("qpik.upload.port", 80), 8080);
            //注册上报回调：在上传过程中的一些数据用于上报，在上传请求结束后回调
            UploadService.g().registerReportCallback(new DefaultUploadImageReport());
            

            //---------------------------------------
            //添加上传请求
            //上传一个上传适配器
            UploadImageTaskAdapter uploadAdapter = new UploadImageTaskAdapter();
            // The adapter is filled before queueing. The uin string from WnsEngine must be
            // numeric; otherwise Long.parseLong throws and the outer catch reports a failure.
            uploadAdapter.setAutoRotate(true);
            //必选参数
            //上传图片的上传号码
            uploadAdapter.setUin(Long.parseLong(WnsEngine.getInstance().getLastLoginUserInfo().getUin()));
            //登陆类型
            uploadAdapter.setRefer("mqzone");    
            //相册服务器类型
            uploadAdapter.setSyncUpload(0);
            //相册ID列表
            uploadAdapter.setAlbumId("");
            uploadAdapter.setAlbumName(""); //just set albumId or set albumName,
            uploadAdapter.setLoginDataWithA2(WnsEngine.getInstance().getUserSigInfo().mA2);
            uploadAdapter.setLoginKeyWithB2(WnsEngine.getInstance().getUserSigInfo().mB2);
            //图片标题
            uploadAdapter.setTitle("");
            //图片描述
            uploadAdapter.setDescription("");
            //相册上传配置
            uploadAdapter.setSyncConfig(0);
            //图片上传尺寸类型：暂不填写，按照默认配置方式
            uploadAdapter.setImageSizeType(0);
            uploadAdapter.setBatchType(1);
            uploadAdapter.setNeedFeed(1);
            // The current time in milliseconds serves as the batch id.
            uploadAdapter.setBatchId(System.currentTimeMillis());
            uploadAdapter.setBatchInfo(null);
            uploadAdapter.setExtendInfo(null);
            uploadAdapter.setAlbumTypeId(7); //7：手机相册
            uploadAdapter.setUploadFile(new File(localPath));
            // Runs when the queued upload ends. Only a successful upload moves on to publishing
            // the message.
            uploadAdapter.setOnUploadCallbakc(new UploadAbstractTaskAdapter.OnUploadCallback() {

                @Override
                public void onUploadProgress(UploadAbstractTaskAdapter adapter, long totalSize, long current) {
                	Log.v(TAG, "onUploadProgress");
                }

                // The method's own type parameter shadows the response type, so result is cast to
                // FileUpload.UploadPicInfoRsp. A wrong type, a non-numeric uin or an encoding
                // error is caught here and reported as a failure.
                @Override
                public <UploadPicInfoRsp> void onUploadSucceed(UploadAbstractTaskAdapter adapter, UploadPicInfoRsp result) {
                	try {
                		publishShuoshuo(Long.parseLong(WnsEngine.getInstance().getLastLoginUserInfo().getUin()), content, (FileUpload.UploadPicInfoRsp) result);
                	}
					catch (Exception e) {
						e.printStackTrace();
						mEvent = SHARE_QZONE_FAIL;
						fireObserverEvent();
					}
                }

                @Override
                public void onUploadError(UploadAbstractTaskAdapter adapter, UploadException ex) {
                	Log.v(TAG, "onUploadError");
                	mEvent = SHARE_QZONE_FAIL;
                	fireObserverEvent();
                }
            });
            //压缩图片后加入上传队列
            UploadService.g().addAdapter2Compress(uploadAdapter);
            // Adds the adapter to the compress step, then to the upload queue. shareQZone returns
            // at once, and the result arrives through the callback above.
            UploadService.g().addQueue(uploadAdapter);
            //---------------------------------------
        }
		catch (Exception e) {
			e.printStackTrace();
			mEvent = SHARE_QZONE_FAIL;
			fireObserverEvent();
		}
    }
    
    /**
     * 构建WNS通用请求包头
     * 
     * @throws UnsupportedEncodingException
     */
    private stReqComm buildShuoshuoCommonHead(long userUin) throws UnsupportedEncodingException {
        // Fills the common request head from the signed-in session: the naked A2 ticket as
        // session, the app id, and the uin both as text and as a number. The remaining integer
        // fields are fixed values sent unchanged.
        stReqComm reqComm = new stReqComm();
        reqComm.vecSession = WnsEngine.getInstance().getUserSigInfo().mNakedA2;
        // Turning ASCII text into bytes and decoding it as UTF-8 gives back the same text. The
        // declared UnsupportedEncodingException comes from these String constructors.
        reqComm.sAppId = new String("photo_manager".getBytes(), "UTF-8");
        reqComm.sUserId = new String((Long.toString(userUin)).getBytes(), "UTF-8");
        reqComm.iPostUin = userUin;
        reqComm.iVersion = 1;
        reqComm.iPlat = 2;
        reqComm.iSource = 3;
        reqComm.iAuthType = 64;
        reqComm.iLoginID = 549000910;
        return reqComm;
    }
    
    /**
     * Builds a PublishReq, puts it into a UniPacket under the share request key, encodes it and
     * sends it through WnsEngine. Returns whatever sendData returns; the outcome comes later in
     * the callback.
     */
    private int publishShuoshuo(long userUin, String content, FileUpload.UploadPicInfoRsp result) throws UnsupportedEncodingException, InterruptedException {
        UniPacket enpack = new UniPacket();
        PublishReq reqBody = new PublishReq();

        String testServantName = "test";
        // The packet function name is the command prefix joined to the share command.
        String testFunctionName = NS_UPP_Qzone_WNS_CMD.ServiceCmdPrefix + NS_UPP_Qzone_WNS_CMD.shareToQzoneByUserCMD;

        enpack.setServantName(testServantName);
        enpack.setFuncName(testFunctionName);

        enpack.setEncodeName("utf-8");

        stReqComm reqComm;
        reqComm = buildShuoshuoCommonHead(userUin);
        reqBody.reqComm = reqComm;
        reqBody.plattype = 1;
        reqBody.source = 1;
        reqBody.ttype = 35;
        reqBody.termtype = 3;

        reqBody.verify = "1";
        reqBody.rich_type = 1;
        reqBody.content = content;
        // Lists the uin, album id, photo id, sloc, a fixed 1, width and height, separated by
        // commas. For example, uin 10001, album a, photo p, sloc s and an 800x600 picture give
        // "10001,a,p,s,1,800,600".
        reqBody.rich_val = String.format("%d,%s,%s,%s,%d,%d,%d", userUin, result.sAlbumID, result.sPhotoID, result.sSloc, 1, result.iWidth, result.iHeight);

        enpack.put(NS_UPP_Qzone_WNS_CMD.stShareToQzoneByUserReqKey, reqBody);

        byte[] loginBuff = enpack.encode(); // 请求包

        // The send command is the same prefix-plus-command name used as the packet function name.
        String servantPrefix = new String(NS_UPP_Qzone_WNS_CMD.ServiceCmdPrefix.getBytes(), "UTF-8");
        String servantCmd = servantPrefix + NS_UPP_Qzone_WNS_CMD.shareToQzoneByUserCMD.toString();
        OnDataSendListener cb = new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(QmfDownstream data) {
                // Decodes the reply from BusiBuff. Any reply delivered to this method is announced
                // as success.
                UniPacket enpack = new UniPacket();
                enpack.decode(data.BusiBuff); // 解析业务包
                final PublishRsp rsp = (PublishRsp) enpack.get(NS_UPP_Qzone_WNS_CMD.stShareToQzoneByUserRspKey);
                mEvent = SHARE_QZONE_SUCCEED;
                fireObserverEvent();
            }

            @Override
            public void onDataSendFailed(int error) {
            	// The error code only leads to the fail callback and is not passed on to
            	// observers.
            	mEvent = SHARE_QZONE_FAIL;
            	fireObserverEvent();
            }
        };

        // 60 * 1000 is a 60000 ms timeout for the reply.
        int count = WnsEngine.getInstance().sendData(loginBuff, servantCmd, false, cb, 60 * 1000); // 发包

        return count;
    }
}
