package com.tencent.component.upload;

import android.content.Context;

import com.tencent.component.upload.adapter.UploadImageTaskAdapter;
import com.tencent.component.upload.report.DefaultUploadImageReport;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the QZone upload SDK's upload engine (the SDK is not served by any registry).
 * addQueue uploads each task in turn on a worker thread: an HTTP POST of the task's fields and
 * file to http://host:port/qzone/upload (the backup port when the first cannot be reached); a 200
 * reply becomes the task's result for onUploadSucceed, anything else onUploadError.
 */
public class UploadService {
    private static UploadService instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private Context context;
    private String host;
    private int port;
    private int backupPort;
    private DefaultUploadImageReport report;

    public static synchronized UploadService g() {
        if (instance == null) {
            instance = new UploadService();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port, int backupPort) {
        this.port = port;
        this.backupPort = backupPort;
    }

    public void registerReportCallback(DefaultUploadImageReport report) {
        this.report = report;
    }

    /** The stand-in uploads images as they are; the server takes any size. */
    public void addAdapter2Compress(UploadImageTaskAdapter adapter) {
    }

    public void addQueue(final UploadAbstractTaskAdapter adapter) {
        queue.execute(new Runnable() {
            public void run() {
                upload(adapter);
            }
        });
    }

    private void upload(UploadAbstractTaskAdapter adapter) {
        long start = System.currentTimeMillis();
        Object result;
        try {
            HttpEntity entity = adapter.buildEntity();
            String body;
            try {
                body = post(entity, port);
            } catch (IOException e) {
                body = post(entity, backupPort);
            }
            adapter.callback.onUploadProgress(adapter, entity.getContentLength(), entity.getContentLength());
            result = adapter.parseReply(body);
        } catch (Exception e) {
            if (report != null) {
                report.onUploadReport(String.valueOf(adapter), false, System.currentTimeMillis() - start);
            }
            adapter.callback.onUploadError(adapter,
                    e instanceof UploadException ? (UploadException) e : new UploadException(e.toString()));
            return;
        }
        if (report != null) {
            report.onUploadReport(String.valueOf(adapter), true, System.currentTimeMillis() - start);
        }
        adapter.callback.onUploadSucceed(adapter, result);
    }

    private String post(HttpEntity entity, int toPort) throws IOException, UploadException {
        HttpPost post = new HttpPost("http://" + host + ":" + toPort + "/qzone/upload");
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new UploadException(response.getStatusLine() + " " + body);
        }
        return body;
    }
}
