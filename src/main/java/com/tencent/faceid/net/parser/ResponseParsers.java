/*
 * Converts an OkHttp response with a successful HTTP status into a typed result for each
 * face-verification call. Each parser reads the whole body as a string and parses the outer JSON
 * object for code, message and data. It then parses the data text again into an inner object that
 * holds the call-specific fields. Optional inner fields keep a default when absent. Read failures
 * become HTTP_BODY_READ_ERROR, and malformed JSON or a missing required key becomes
 * HTTP_BODY_PARA_NOT_EXIST, which NetworkTask treats as a final failure without retry.
 */
package com.tencent.faceid.net.parser;

import android.text.TextUtils;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.exception.ServerExceptionType;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.model.ImageIdCardCompareResult;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.tencent.faceid.model.VideoImageIdentityResult;
import com.tencent.faceid.net.data.HttpParameterKey;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParsers {

    /* 获取唇语视频认证数据 结果解析 */
    public static final class GetLipLanguageResultParser implements ResponseParser<GetLipLanguageResult> {

        @Override
        public GetLipLanguageResult parse(Response response) throws ServerException {
            // http code = 200 并不代表返回结果正确，需要进一步解析
            try {
                // string() reads the entire body into memory and consumes it, so it can be read
                // only once; NetworkTask closes the body afterwards.
                String body = response.body().string();

                // An empty body with a successful status counts as a missing field, not a read
                // error.
                if(TextUtils.isEmpty(body)) {
                    // 响应没有包含body参数
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }

                JSONObject jsonObject = new JSONObject(body);
                // getInt throws JSONException when code is missing or not numeric. A nonzero code
                // is not an error here; it is passed into the result for the caller to check.
                int responseCode = jsonObject.getInt(HttpParameterKey.CODE);
                String message = jsonObject.getString(HttpParameterKey.MESSAGE);
                // data is read as text and parsed again on the next line, so a data value that is
                // not a JSON object fails the whole parse.
                String data = jsonObject.getString(HttpParameterKey.DATA);

                JSONObject bodyData = new JSONObject(data);
                // validate_data is required: it is read without a has() check, so its absence ends
                // in HTTP_BODY_PARA_NOT_EXIST.
                String validateData = bodyData.getString(HttpParameterKey.VALIDATE_DATA);

                return new GetLipLanguageResult(validateData, responseCode, message);

            } catch (IOException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }


    /* 视频图片认证 结果解析 */
    public static final class VideoImageIdentityResultParser implements ResponseParser<VideoImageIdentityResult> {

        @Override
        public VideoImageIdentityResult parse(Response response) throws ServerException {
            // http code = 200 并不代表返回结果正确，需要进一步解析
            try {
                String body = response.body().string();

                if(TextUtils.isEmpty(body)) {
                    // 响应没有包含body参数
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }

                /*
                    解析外层的code、message和data
                */
                JSONObject jsonObject = new JSONObject(body);
                int responseCode = jsonObject.getInt(HttpParameterKey.CODE);
                String message = jsonObject.getString(HttpParameterKey.MESSAGE);
                String data = jsonObject.getString(HttpParameterKey.DATA);


                /*
                   解析内部的data
                 */
                JSONObject bodyData = new JSONObject(data);

                // 活体检测状态
                int liveStatus = -1;
                // has() guards each optional field, so a missing key leaves the default of -1 or
                // null instead of raising JSONException and failing the parse.
                if (bodyData.has(HttpParameterKey.LIVE_STATUS)) {
                    liveStatus = bodyData.getInt(HttpParameterKey.LIVE_STATUS);
                }
                // 活体检测错误详细信息
                String liveMessage = null;
                if (bodyData.has(HttpParameterKey.LIVE_MESSAGE)) {
                    liveMessage = bodyData.getString(HttpParameterKey.LIVE_MESSAGE);
                }

                // 对比信息
                int compareStatus = -1;
                if (bodyData.has(HttpParameterKey.COMPARE_STATUS)) {
                    compareStatus = bodyData.getInt(HttpParameterKey.COMPARE_STATUS);
                }
                String compareMessage = null;
                if (bodyData.has(HttpParameterKey.COMPARE_MESSAGE)) {
                    compareMessage = bodyData.getString(HttpParameterKey.COMPARE_MESSAGE);
                }

                // 相似度
                int sim = -1;
                if (bodyData.has(HttpParameterKey.SIM)) {
                    // sim is read as an int here, whereas the image/ID-card parser reads
                    // similarity as a double.
                    sim = bodyData.getInt(HttpParameterKey.SIM);
                }


                String photo = null;
                if (bodyData.has(HttpParameterKey.PHOTO)) {
                    // Reads the photo key; the video/ID-card parser fills the same result slot
                    // from video_photo instead.
                    photo = bodyData.getString(HttpParameterKey.PHOTO);
                }

                // 封装最终结果
                return new VideoImageIdentityResult(liveStatus, liveMessage,
                        compareStatus, compareMessage,
                        sim, photo,
                        responseCode, message);
            } catch (IOException ioe) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException jsone) {
                // Malformed JSON and missing required keys both land here, so the exception type
                // does not separate them.
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }


    /* 身份证图片认证 结果解析 */
    public static final class ImageIdCardCompareResultParser implements ResponseParser<ImageIdCardCompareResult> {

        @Override
        public ImageIdCardCompareResult parse(Response response) throws ServerException {
            // http code = 200 并不代表返回结果正确，需要进一步解析
            try {
                String body = response.body().string();

                if(TextUtils.isEmpty(body)) {
                    // 响应没有包含body参数
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }

                JSONObject jsonObject = new JSONObject(body);
                int responseCode = jsonObject.getInt(HttpParameterKey.CODE);
                String message = jsonObject.getString(HttpParameterKey.MESSAGE);
                String data = jsonObject.getString(HttpParameterKey.DATA);


                JSONObject bodyData = new JSONObject(data);

                // 会话ID
                String sessionId = null;
                if (bodyData.has(HttpParameterKey.SESSION_ID)) {
                    // The same session_id key carries the request's seq value outbound.
                    sessionId = bodyData.getString(HttpParameterKey.SESSION_ID);
                }

                // 相似度
                float sim = 0;
                if (bodyData.has(HttpParameterKey.SIMILARITY)) {
                    // getDouble accepts integer or decimal JSON numbers, and the float cast keeps
                    // about seven significant digits. An absent similarity gives 0, not -1 as in
                    // the video parsers.
                    sim = (float) bodyData.getDouble(HttpParameterKey.SIMILARITY);
                }

                // 封装最终结果
                return new ImageIdCardCompareResult(sim, sessionId, responseCode, message);
            } catch (IOException ioe) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException jsone) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }


    /* 唇语视频认证 结果解析 */
    public static final class VideoIdCardIdentityResultParser implements ResponseParser<VideoIdCardIdentityResult> {

        @Override
        public VideoIdCardIdentityResult parse(Response response) throws ServerException {
            // http code = 200 并不代表返回结果正确，需要进一步解析
            try {
                String body = response.body().string();

                if(TextUtils.isEmpty(body)) {
                    // 响应没有包含body参数
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }

                JSONObject jsonObject = new JSONObject(body);
                int responseCode = jsonObject.getInt(HttpParameterKey.CODE);
                String message = jsonObject.getString(HttpParameterKey.MESSAGE);
                // As in the other parsers, a data value that is not object text makes the next
                // line throw JSONException.
                String data = jsonObject.getString(HttpParameterKey.DATA);

                JSONObject bodyData = new JSONObject(data);

                // 活体检测状态
                int liveStatus = -1;
                if (bodyData.has(HttpParameterKey.LIVE_STATUS)) {
                    liveStatus = bodyData.getInt(HttpParameterKey.LIVE_STATUS);
                }
                // 活体检测错误详细信息
                String liveMessage = null;
                if (bodyData.has(HttpParameterKey.LIVE_MESSAGE)) {
                    liveMessage = bodyData.getString(HttpParameterKey.LIVE_MESSAGE);
                }

                // 对比信息
                int compareStatus = -1;
                if (bodyData.has(HttpParameterKey.COMPARE_STATUS)) {
                    compareStatus = bodyData.getInt(HttpParameterKey.COMPARE_STATUS);
                }
                String compareMessage = null;
                if (bodyData.has(HttpParameterKey.COMPARE_MESSAGE)) {
                    compareMessage = bodyData.getString(HttpParameterKey.COMPARE_MESSAGE);
                }

                // 相似度
                int sim = -1;
                if (bodyData.has(HttpParameterKey.SIM)) {
                    sim = bodyData.getInt(HttpParameterKey.SIM);
                }

                // 对比照片
                String photo = null;
                if (bodyData.has(HttpParameterKey.VIDEO_PHOTO)) {
                    // In this response the photo comes from video_photo, not photo.
                    photo = bodyData.getString(HttpParameterKey.VIDEO_PHOTO);
                }

                // 封装最终结果
                return new VideoIdCardIdentityResult(liveStatus, liveMessage,
                        compareStatus, compareMessage,
                        sim, photo,
                        responseCode, message);
            } catch (IOException ioe) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException jsone) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }
}
