/*
 * Starts card recognition through MPOCR and verifies each successful scan with the server before
 * reporting to the caller's OCRCallback. A DetectCallback carries the scan type and certifyId; on
 * success it posts the raw OCRResult to ComputeHandler, which runs on one static background
 * HandlerThread shared by every instance. There the labels are mapped by position into a BankCard,
 * IDCardBack or IDCardFront and serialized to JSON, the full frame is JPEG-encoded, and
 * network.verify is called. Cancellation and init failures skip the background step and are
 * reported straight from onResult.
 */
package com.mpaas.android.verify.ocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.bis.common.service.facade.gw.zim.ZimOCRResponse;
import com.alipay.face.log.RecordService;
import com.alipay.mobile.common.rpc.RpcException;
import com.mpaas.ocr.api.IDetectCallback;
import com.mpaas.ocr.api.MPOCR;
import com.mpaas.ocr.api.MPOCRConfig;
import com.mpaas.ocr.api.OCRResult;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCRService {

  private final Activity activity;
  private final OCRNetwork network;
  /**
   * Bound to the shared compute looper, so the blocking verification never runs on the thread that
   * delivered the OCR result.
   */
  private final Handler computeHandler;

  /** The Record service. */
  private final RecordService recordService = RecordService.getInstance();
  /** 防止匿名内部类被回收 */
  private final Set<IDetectCallback> refs = new HashSet<>();

  /**
   * Sent as Message.what and switched on in ComputeHandler.handleMessage to choose the label
   * layout and document type.
   */
  private static final int TYPE_BANK = 3;
  private static final int TYPE_ID_BACK = 2;
  private static final int TYPE_ID_FRONT = 1;

  OCRService(Activity activity, String versionCode) {
    // A null version falls back to the same default that from(Activity) passes.
    versionCode = versionCode == null ? "future_cloud_online" : versionCode;
    this.activity = activity;
    network = new OCRNetwork(activity, versionCode);

    // computeLooper() must run first: it lazily starts the shared thread whose looper this handler
    // is bound to.
    computeHandler = new ComputeHandler(computeLooper());
  }

  private static HandlerThread computeThread;

  /**
   * Synchronized so that concurrent constructors start only one thread; HandlerThread.getLooper
   * blocks until the started thread has prepared its looper.
   */
  private static synchronized Looper computeLooper() {
    if (computeThread == null) {
      computeThread = new HandlerThread("OCR-Computing-Thread");
      computeThread.start();
    }
    return computeThread.getLooper();
  }

  public static OCRService from(Activity activity) {
    return new OCRService(activity, "future_cloud_online");
  }

  /**
   * 开始扫描银行卡
   *
   * @param certifyId certifyId
   * @param callback 回调接口
   */
  public void startDetectBankCard(String certifyId, final OCRCallback callback) {
    // Unlike the frame-based starters, this listener is not added to refs.
    MPOCR.startDetectBankCard(
        activity, this.new DetectCallback(TYPE_BANK, certifyId, callback), new MaskView(activity));
  }

  public void startDetectBankCardImage(String certifyId, MPOCRConfig config, OCRCallback callback) {
    DetectCallback listener = this.new DetectCallback(TYPE_BANK, certifyId, callback);
    // Held in refs until DetectCallback.onResult removes it.
    refs.add(listener);
    MPOCR.startDetectBankCardFrame(activity, config, listener);
  }

  /**
   * 开始扫描国内二代证，正面
   *
   * @param certifyId certifyId
   * @param callback 回调接口
   */
  public void startDetectIDCard(String certifyId, OCRCallback callback) {
    MPOCR.startDetectIDCardFront(
        activity, this.new DetectCallback(TYPE_ID_FRONT, certifyId, callback), new MaskView(activity));
  }

  /**
   * 开始扫描国内二代证，背面
   *
   * @param certifyId certifyId
   * @param cfg the cfg
   * @param listener 回调接口
   */
  public void startDetectIDCardBackImage(String certifyId, MPOCRConfig cfg, OCRCallback listener) {
    DetectCallback detectCallback =
        this.new DetectCallback(TYPE_ID_BACK, certifyId, listener);
    refs.add(detectCallback);
    MPOCR.startDetectIDCardBackFrame(activity, cfg, detectCallback);
  }

  /**
   * 开始扫描国内二代证，正面
   *
   * @param certifyId certifyId
   * @param cfg the cfg
   * @param listener 回调接口
   */
  public void startDetectIDCardFrontImage(
      String certifyId, MPOCRConfig cfg, OCRCallback listener) {
    DetectCallback detectCallback =
        this.new DetectCallback(TYPE_ID_FRONT, certifyId, listener);
    refs.add(detectCallback);
    MPOCR.startDetectIDCardFrontFrame(activity, cfg, detectCallback);
  }

  /**
   * Inner class so it can reach refs and computeHandler of the owning service.
   */
  private class DetectCallback implements IDetectCallback {
    private final int type;
    private final String certifyId;
    private final OCRCallback callback;

    public DetectCallback(int type, String certifyId, OCRCallback callback) {
      this.type = type;
      this.certifyId = certifyId;
      this.callback = callback;
    }

    @Override
    public void onResult(OCRResult result) {
      int code = result.code;
      // Removed before branching, so success, cancel and error results all release the reference.
      refs.remove(this);
      // Code 0 bundles result, certifyId and callback into a map and posts it with what set to the
      // scan type, e.g. a bank scan posts what = 3.
      if (code == 0) {
        Map<String, Object> data = new HashMap<>();
        data.put("ocrResult", result);
        data.put("certifyId", certifyId);
        data.put("callback", callback);
        Message message = computeHandler.obtainMessage();
        message.obj = data;
        message.what = type;
        computeHandler.sendMessage(message);
      } else if (4 == code) {
        if (callback != null) {
          callback.onCancel();
        }
      } else {
        if (callback != null) {
          callback.onError("9999", new RuntimeException("OCR Init Error: " + code));
        }
      }
    }
  }

  /**
   * Messages are handled one at a time, in order, on the shared compute thread.
   */
  private class ComputeHandler extends Handler {

    public ComputeHandler(Looper looper) {
      super(looper);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void handleMessage(Message msg) {
      // The casts rely on the keys written by DetectCallback.onResult.
      Map<String, Object> data = (Map<String, Object>) msg.obj;
      int type = msg.what;
      String certifyId = (String) data.get("certifyId");
      OCRResult result = (OCRResult) data.get("ocrResult");
      OCRCallback callback = (OCRCallback) data.get("callback");
      Bitmap fullBitmap = result.fullBitmap;
      List<OCRResult.LabelInfo> labels = result.labels;
      String docType = "";
      String resultData = "";
      // 未知类型也按银行卡解析，但文档类型为空
      if (type != TYPE_ID_BACK && type != TYPE_ID_FRONT) {
        BankCard bankCard = new BankCard();
        docType = type == TYPE_BANK ? "BankCardFront" : "";
        // Labels are read by position: a bank scan needs at least one label, taken as the card
        // number.
        bankCard.setCardNum(labels.get(0).mLabel);
        resultData = JSON.toJSONString(bankCard);
      } else if (type == TYPE_ID_BACK) {
        docType = "IDCardBack";
        IDCardBack backCard = new IDCardBack();
        // Back side expects labels in the order authority, start date, end date.
        backCard.setAuthority(labels.get(0).mLabel);
        backCard.setStartDate(labels.get(1).mLabel);
        backCard.setEndDate(labels.get(2).mLabel);
        resultData = JSON.toJSONString(backCard);
      } else {
        docType = "IDCardFront";
        IDCardFront idCard = new IDCardFront();
        // Front side expects six labels in the order name, gender, nationality, birth date,
        // address, ID number.
        idCard.setCertName(labels.get(0).mLabel);
        idCard.setGender(labels.get(1).mLabel);
        idCard.setNationality(labels.get(2).mLabel);
        idCard.setBirthDate(labels.get(3).mLabel);
        idCard.setAddress(labels.get(4).mLabel);
        idCard.setCertNo(labels.get(5).mLabel);
        resultData = JSON.toJSONString(idCard);
      }

      try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
        // The whole frame is sent as JPEG at quality 80 together with the JSON of the recognized
        // fields.
        fullBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] frontImage = baos.toByteArray();
        ZimOCRResponse ocrResult = network.verify(certifyId, resultData, docType, frontImage);
        if (callback != null) {
          String resultCodeSub = ocrResult.getResultCodeSub();
          // Only the sub code Z8500 counts as success, and the caller then gets the locally built
          // JSON, not data from the response.
          if ("Z8500".equals(resultCodeSub)) {
            callback.onComplete(resultData);
          } else {
            // Any other sub code is passed as the error code, with the whole response serialized
            // into the exception message.
            callback.onError(
                resultCodeSub,
                new RpcException(JSON.toJSONString(ocrResult)));
          }
        }
      } catch (RpcException e) {
        if (callback != null) {
          callback.onError(String.valueOf(e.getCode()), e);
        }
      } catch (Throwable t) {
        if (callback != null) {
          callback.onError("9999", t);
        }
      }
    }
  }
}
