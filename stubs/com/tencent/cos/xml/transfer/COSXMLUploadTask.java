package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Stand-in for COS's upload task (see com.tencent.cos.xml.CosXmlSimpleService). A file up to the
 * slice size goes in one PUT; a larger one in slices under an upload id, then a completing POST.
 * Given the id of an upload that failed, it asks the store how much it holds and goes on from there.
 */
public class COSXMLUploadTask extends COSXMLTask {
    private final long sliceSize;
    private volatile String uploadId;

    COSXMLUploadTask(PutObjectRequest request, String url, String sessionToken, long sliceSize, String uploadId) {
        super(request, sessionToken);
        request.setRequestURL(url);
        request.setMethod("PUT");
        this.sliceSize = sliceSize;
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    void run() throws IOException, CosXmlServiceException {
        String path = ((PutObjectRequest) request).getSrcPath();
        String url = request.getRequestURL();
        long total = Files.size(Paths.get(path));
        if (uploadId == null && total <= sliceSize) {
            drain(send("PUT", url, Files.readAllBytes(Paths.get(path))));
            progress(total, total);
            return;
        }
        long offset = 0;
        if (uploadId == null) {
            // The id is made up locally; the COS SDK gets it from the store when a multipart
            // upload starts.
            uploadId = UUID.randomUUID().toString();
        } else {
            HttpURLConnection head = send("HEAD", url + "?uploadId=" + uploadId, null);
            offset = Long.parseLong(head.getHeaderField("x-cos-length"));
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            while (offset < total) {
                byte[] slice = new byte[(int) Math.min(sliceSize, total - offset)];
                file.readFully(slice);
                drain(send("PUT", url + "?uploadId=" + uploadId, slice));
                offset += slice.length;
                progress(offset, total);
            }
        }
        drain(send("POST", url + "?uploadId=" + uploadId, new byte[0]));
    }
}
