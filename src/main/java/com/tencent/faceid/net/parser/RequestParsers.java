/*
 * Turns each face-verification request model into a RequestMessage made of a URL on the host from
 * ServerConstance, a map of form parameters keyed by HttpParameterKey, and the caller's headers.
 * Each nested parser fills its required fields and adds optional ones only when they are
 * non-empty. It then merges extraPara last, so extra entries overwrite parameters with the same
 * key. The image/ID-card parser throws ClientException when neither an image URL nor an image path
 * is given.
 */
package com.tencent.faceid.net.parser;

import android.text.TextUtils;

import com.tencent.faceid.config.ServerConstance;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityRequest;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.data.HttpParameterKey;

import java.util.HashMap;
import java.util.Map;

public class RequestParsers {

    /*===========唇语视频===========*/
    public static final class GetLipLanguageRequestParser implements RequestParser<GetLipLanguageRequest>{
        @Override
        public RequestMessage parse(GetLipLanguageRequest request, Map<String, String> extraPara, Map<String, String> header) throws ClientException {
            // 请求的url
            String baseUrl = "https://" + ServerConstance.getServerHost() + "/face/livegetfour";

            // 请求参数
            Map<String, String> parameters = new HashMap<String, String>();
            // HashMap accepts a null bucket, so no check is made here.
            parameters.put(HttpParameterKey.BUCKET, request.getBucket());

            String seq = request.getSeq();
            // TextUtils.isEmpty treats both null and "" as empty, so the key is left out in either
            // case.
            if (!TextUtils.isEmpty(seq)) {
                parameters.put(HttpParameterKey.SEQ, seq);
            }

            if (extraPara != null && !extraPara.isEmpty()) {
                // Runs last, so an extra entry keyed bucket or seq replaces the value set above.
                parameters.putAll(extraPara);
            }

            // 构建消息体
            return new RequestMessage(baseUrl, parameters, header);
        }
    }


    /*===========视频图片认证===========*/
    public static final class VideoImageIdentityRequestParser implements RequestParser<VideoImageIdentityRequest> {

        @Override
        public RequestMessage parse(VideoImageIdentityRequest request, Map<String, String> extraPara, Map<String, String> headers) throws ClientException {
            // 请求的url
            String baseUrl = "https://" + ServerConstance.getServerHost() + "/face/livedetectfour";

            // 请求参数
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(HttpParameterKey.BUCKET, request.getBucket());
            parameters.put(HttpParameterKey.VALIDATE_DATA, request.getValidateData());
            // The value is the local video path string, not the file's bytes, because the
            // parameter map holds only strings.
            parameters.put(HttpParameterKey.VIDEO_CONTENT, request.getVideoPath());
            // String.valueOf(boolean) sends the literal "true" or "false".
            parameters.put(HttpParameterKey.COMPARE_FLAG, String.valueOf(request.isCompare()));
            if (!TextUtils.isEmpty(request.getImagePath())) {
                // The card image is optional here, unlike the image/ID-card parser, where an image
                // source is required.
                parameters.put(HttpParameterKey.CARD_CONTENT, request.getImagePath());
            }

            // 如果序列号有效，则加入该参数
            if (!TextUtils.isEmpty(request.getSeq())) {
                parameters.put(HttpParameterKey.SEQ, request.getSeq());
            }

            // 将额外参数一并加入请求参数中
            if (extraPara != null && !extraPara.isEmpty()) {
                parameters.putAll(extraPara);
            }

            // 构建消息体
            return new RequestMessage(baseUrl, parameters, headers);
        }
    }


    /*===========图片身份证对比===========*/
    public static final class ImageIdCardCompareRequestParser implements RequestParser<ImageIdCardCompareRequest> {

        @Override
        public RequestMessage parse(ImageIdCardCompareRequest request, Map<String, String> extraPara, Map<String, String> headers) throws ClientException {
            // 请求的url
            String baseUrl = "https://" + ServerConstance.getServerHost() + "/face/idcardcompare";

            // 请求参数
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(HttpParameterKey.BUCKET, request.getBucket());
            parameters.put(HttpParameterKey.IDCARD_NUMBER, request.getIdCardNumber());
            parameters.put(HttpParameterKey.IDCARD_NAME, request.getIdCardName());

            // 如果图片URL存在则忽略图片本身
            // 否则图片本身必须存在
            if (!TextUtils.isEmpty(request.getImageUrl())) {
                // Example: with both a URL and a path set, only url is sent and the path is
                // ignored.
                parameters.put(HttpParameterKey.IMAGE_URL, request.getImageUrl());
            } else {
                if (TextUtils.isEmpty(request.getImagePath())) {
                    // With neither URL nor path, the call fails before any RequestMessage exists.
                    throw new ClientException(ClientExceptionType.REQUEST_PARA_ERROR);
                }
                parameters.put(HttpParameterKey.IMAGE_CONTENT, request.getImagePath());
            }

            // 如果序列号有效，则加入该参数
            if (!TextUtils.isEmpty(request.getSeq())) {
                // This parser sends the seq value under session_id rather than seq.
                parameters.put(HttpParameterKey.SESSION_ID, request.getSeq());
            }

            // 将额外参数一并加入请求参数中
            if (extraPara != null && !extraPara.isEmpty()) {
                parameters.putAll(extraPara);
            }

            // 构建消息体
            return new RequestMessage(baseUrl, parameters, headers);
        }
    }


    /*===========唇语身份证===========*/
    public static final class VideoIdCardIdentityRequestParser implements RequestParser<VideoIdCardIdentityRequest> {

        @Override
        public RequestMessage parse(VideoIdCardIdentityRequest request, Map<String, String> extraPara, Map<String, String> headers) throws ClientException {
            // 请求的url
            String baseUrl = "https://" + ServerConstance.getServerHost() + "/face/idcardlivedetectfour";

            // 请求参数
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(HttpParameterKey.BUCKET, request.getBucket());
            parameters.put(HttpParameterKey.VALIDATE_DATA, request.getValidateData());
            // As in the video/image parser, the video goes as a path string; here the ID number
            // and name take the place of a card image.
            parameters.put(HttpParameterKey.VIDEO_CONTENT, request.getVideoPath());
            parameters.put(HttpParameterKey.IDCARD_NUMBER, request.getIdCardNumber());
            parameters.put(HttpParameterKey.IDCARD_NAME, request.getIdCardName());

            // 如果序列号有效，则加入该参数
            if (!TextUtils.isEmpty(request.getSeq())) {
                parameters.put(HttpParameterKey.SEQ, request.getSeq());
            }

            // 将额外参数一并加入请求参数中
            if (extraPara != null && !extraPara.isEmpty()) {
                parameters.putAll(extraPara);
            }

            // 构建消息体
            return new RequestMessage(baseUrl, parameters, headers);
        }
    }
}
