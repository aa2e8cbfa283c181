package com.tencent.component.upload.adapter;

import com.tencent.component.upload.UploadAbstractTaskAdapter;
import com.tencent.component.upload.UploadException;

import java.io.File;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Stand-in for the QZone upload SDK's image upload task (the SDK is not served by any registry):
 * sends its fields (the sign-in tickets A2 and B2 as hex) and the image file as multipart form
 * data, and reads the reply into a FileUpload.UploadPicInfoRsp.
 */
public class UploadImageTaskAdapter extends UploadAbstractTaskAdapter {
    private final MultipartEntityBuilder form = MultipartEntityBuilder.create();
    private File file;

    private void field(String name, Object value) {
        if (value != null) {
            form.addTextBody(name, String.valueOf(value), ContentType.create("text/plain", Consts.UTF_8));
        }
    }

    private static String hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public void setAutoRotate(boolean autoRotate) {
        field("autoRotate", autoRotate);
    }

    public void setUin(long uin) {
        field("uin", uin);
    }

    public void setRefer(String refer) {
        field("refer", refer);
    }

    public void setSyncUpload(int syncUpload) {
        field("syncUpload", syncUpload);
    }

    public void setAlbumId(String albumId) {
        field("albumId", albumId);
    }

    public void setAlbumName(String albumName) {
        field("albumName", albumName);
    }

    public void setLoginDataWithA2(byte[] a2) {
        field("a2", hex(a2));
    }

    public void setLoginKeyWithB2(byte[] b2) {
        field("b2", hex(b2));
    }

    public void setTitle(String title) {
        field("title", title);
    }

    public void setDescription(String description) {
        field("description", description);
    }

    public void setSyncConfig(int syncConfig) {
        field("syncConfig", syncConfig);
    }

    public void setImageSizeType(int imageSizeType) {
        field("imageSizeType", imageSizeType);
    }

    public void setBatchType(int batchType) {
        field("batchType", batchType);
    }

    public void setNeedFeed(int needFeed) {
        field("needFeed", needFeed);
    }

    public void setBatchId(long batchId) {
        field("batchId", batchId);
    }

    public void setBatchInfo(Map<String, String> batchInfo) {
        if (batchInfo != null) {
            for (Map.Entry<String, String> e : batchInfo.entrySet()) {
                field("batchInfo." + e.getKey(), e.getValue());
            }
        }
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        if (extendInfo != null) {
            for (Map.Entry<String, String> e : extendInfo.entrySet()) {
                field("extendInfo." + e.getKey(), e.getValue());
            }
        }
    }

    public void setAlbumTypeId(int albumTypeId) {
        field("albumTypeId", albumTypeId);
    }

    public void setUploadFile(File file) {
        this.file = file;
    }

    @Override
    protected HttpEntity buildEntity() throws UploadException {
        if (file == null || !file.isFile()) {
            throw new UploadException("no such file: " + file);
        }
        form.addBinaryBody("file", file);
        return form.build();
    }

    @Override
    protected Object parseReply(String body) throws Exception {
        JSONObject reply = new JSONObject(body);
        FileUpload.UploadPicInfoRsp rsp = new FileUpload.UploadPicInfoRsp();
        rsp.sAlbumID = reply.getString("sAlbumID");
        rsp.sPhotoID = reply.getString("sPhotoID");
        rsp.sSloc = reply.getString("sSloc");
        rsp.iWidth = reply.getInt("iWidth");
        rsp.iHeight = reply.getInt("iHeight");
        return rsp;
    }
}
