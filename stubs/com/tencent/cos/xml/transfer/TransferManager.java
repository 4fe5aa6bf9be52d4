package com.tencent.cos.xml.transfer;

import android.content.Context;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import java.io.File;

/** Stand-in for COS's transfer manager (see com.tencent.cos.xml.CosXmlSimpleService): starts uploads and downloads. */
public class TransferManager {
    /** Sees each request before it is sent and may change its URL. */
    public interface RequestPreparer {
        Object prepare(CosXmlRequest request);
    }

    private final CosXmlSimpleService service;
    private final TransferConfig config;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(request, service.objectUrl(request.getBucket(), request.getCosPath()),
                service.sessionToken(), config.sliceSize, uploadId);
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath, String saveName,
            RequestPreparer preparer) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(new CosXmlRequest(bucket, cosPath),
                service.objectUrl(bucket, cosPath), new File(savePath, saveName), preparer);
        task.start();
        return task;
    }
}
