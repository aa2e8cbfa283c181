/*
 * Builds one form per call, URL-encoded for users.getInfo and multipart for photos.upload, both
 * carrying the access token; request() then parses the reply on the worker thread, sending a
 * RenrenError to onRenrenError, any other failure (parse errors included) to onFault, and only a
 * parsed bean to onComplete.
 */
package com.renren.api.connect.android;

import android.text.TextUtils;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stand-in for the Renren SDK's asynchronous API (the SDK is not served by any registry): each
 * call is a real HTTP request to the Renren service (see Renren), made on its own thread, which
 * also calls the listener.
 */
public class AsyncRenren {
    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private final Renren renren;

    public AsyncRenren(Renren renren) {
        this.renren = renren;
    }

    public void getUsersInfo(UsersGetInfoRequestParam param,
            AbstractRequestListener<UsersGetInfoResponseBean> listener) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("access_token", renren.getAccessToken()));
        if (param.getUids() != null) {
            form.add(new BasicNameValuePair("uids", TextUtils.join(",", param.getUids())));
        }
        request("users.getInfo", new UrlEncodedFormEntity(form, Consts.UTF_8), listener,
                body -> new UsersGetInfoResponseBean(body));
    }

    public void publishPhoto(PhotoUploadRequestParam param,
            AbstractRequestListener<PhotoUploadResponseBean> listener) {
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        form.addTextBody("access_token", String.valueOf(renren.getAccessToken()));
        form.addTextBody("caption", param.getCaption(), ContentType.create("text/plain", Consts.UTF_8));
        form.addBinaryBody("upload", param.getFile());
        request("photos.upload", form.build(), listener, body -> new PhotoUploadResponseBean());
    }

    private <T> void request(final String method, final HttpEntity entity,
            final AbstractRequestListener<T> listener, final Parser<T> parser) {
        new Thread(new Runnable() {
            public void run() {
                T bean;
                try {
                    bean = parser.parse(renren.call(method, entity));
                } catch (RenrenError e) {
                    listener.onRenrenError(e);
                    return;
                } catch (Exception e) {
                    listener.onFault(e);
                    return;
                }
                listener.onComplete(bean);
            }
        }).start();
    }
}
