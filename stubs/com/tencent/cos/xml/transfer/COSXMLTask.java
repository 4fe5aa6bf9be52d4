package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for COS's transfer task (see com.tencent.cos.xml.CosXmlSimpleService): runs on its own
 * thread, reports progress, its state and one result; a result that comes before its listener is
 * handed over when the listener is set.
 */
public abstract class COSXMLTask {
    protected final CosXmlRequest request;
    private final String sessionToken;
    protected volatile boolean cancelled;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean finished;

    COSXMLTask(CosXmlRequest request, String sessionToken) {
        this.request = request;
        this.sessionToken = sessionToken;
    }

    void start() {
        Thread thread = new Thread(() -> {
            try {
                run();
                // The result always holds status 200 and the request's URL, whatever the store
                // answered; in the COS SDK httpCode is the response's own status.
                finish(TransferState.COMPLETED, new CosXmlResult(200, request.getRequestURL()), null, null);
            } catch (CosXmlServiceException e) {
                finish(TransferState.FAILED, null, null, e);
            } catch (IOException e) {
                finish(cancelled ? TransferState.CANCELED : TransferState.FAILED, null, new CosXmlClientException(e), null);
            }
        }, "cos-transfer");
        thread.setDaemon(true);
        thread.start();
    }

    abstract void run() throws IOException, CosXmlServiceException;

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        if (finished) deliver();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    void progress(long complete, long target) {
        CosXmlProgressListener listener = progressListener;
        if (listener != null) listener.onProgress(complete, target);
    }

    private synchronized void finish(TransferState state, CosXmlResult result, CosXmlClientException client, CosXmlServiceException service) {
        // The state listener hears only this final state, once; the COS SDK also reports states
        // such as IN_PROGRESS while a transfer runs.
        TransferStateListener listener = stateListener;
        if (listener != null) listener.onStateChanged(cancelled ? TransferState.CANCELED : state);
        if (cancelled) return;
        this.result = result;
        clientException = client;
        serviceException = service;
        finished = true;
        if (resultListener != null) deliver();
    }

    private void deliver() {
        if (result != null) resultListener.onSuccess(request, result);
        else resultListener.onFail(request, clientException, serviceException);
    }

    /** One HTTP exchange with the object store; a status of 300 or more is the service's failure. */
    HttpURLConnection send(String method, String url, byte[] body) throws IOException, CosXmlServiceException {
        if (cancelled) throw new IOException("cancelled");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (sessionToken != null) connection.setRequestProperty("x-cos-security-token", sessionToken);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        if (status >= 300) throw new CosXmlServiceException(status);
        return connection;
    }

    static void drain(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }
}
