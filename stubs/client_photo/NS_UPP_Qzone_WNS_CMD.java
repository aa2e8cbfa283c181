package client_photo;

/**
 * Stand-in for the QZone photo service's command names (an outside JCE interface, not served by
 * any registry): the WNS command that publishes a post with an uploaded photo, and the UniPacket
 * keys of its request (shuoshuo.PublishReq) and reply (shuoshuo.PublishRsp). The WNS stand-in
 * server answers this command.
 */
public interface NS_UPP_Qzone_WNS_CMD {
    String ServiceCmdPrefix = "QzonePhoto.";
    String shareToQzoneByUserCMD = "shareToQzoneByUser";
    String stShareToQzoneByUserReqKey = "stShareToQzoneByUserReq";
    String stShareToQzoneByUserRspKey = "stShareToQzoneByUserRsp";
}
