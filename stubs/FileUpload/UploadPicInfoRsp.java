package FileUpload;

/**
 * Stand-in for the QZone upload SDK's upload reply (the SDK is not served by any registry): the
 * album and photo ids, the location and the size of the stored image.
 */
public class UploadPicInfoRsp {
    public String sAlbumID;
    public String sPhotoID;
    public String sSloc;
    public int iWidth;
    public int iHeight;
}
