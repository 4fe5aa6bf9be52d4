package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stand-in for COS's download task (see com.tencent.cos.xml.CosXmlSimpleService): a HEAD for the
 * object's size, then a GET into the file, each request first handed to the caller's preparer.
 */
public class COSXMLDownloadTask extends COSXMLTask {
    private final File destination;
    private final TransferManager.RequestPreparer preparer;

    COSXMLDownloadTask(CosXmlRequest request, String url, File destination, TransferManager.RequestPreparer preparer) {
        super(request, null);
        request.setRequestURL(url);
        this.destination = destination;
        this.preparer = preparer;
    }

    @Override
    void run() throws IOException, CosXmlServiceException {
        String url = request.getRequestURL();
        request.setMethod("HEAD");
        if (preparer != null) preparer.prepare(request);
        HttpURLConnection head = send("HEAD", request.getRequestURL(), null);
        String length = head.getHeaderField("x-cos-length");
        long total = length != null ? Long.parseLong(length) : head.getContentLengthLong();
        request.setMethod("GET");
        request.setRequestURL(url);
        if (preparer != null) preparer.prepare(request);
        HttpURLConnection get = send("GET", request.getRequestURL(), null);
        long done = 0;
        try (InputStream in = get.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (cancelled) throw new IOException("cancelled");
                out.write(buffer, 0, n);
                done += n;
                progress(done, total);
            }
        }
    }
}
