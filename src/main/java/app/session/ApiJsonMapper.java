/*
 * Converts request and response models to and from JSON for the server API with org.json. Requests
 * become JSON strings built from their getters, and the icon request adds one field on top of the
 * base request's JSON. Responses are parsed from a JSONObject into a status, an optional error
 * code and typed data, with defaults for missing keys. readJson turns a response stream into the
 * JSONObject those parsers take. The serializers catch exceptions and return null, or an empty
 * string for camera data.
 */
package app.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.BaseApiRequest;
import pro.userx.server.model.request.ClientConfigsRequest;
import pro.userx.server.model.request.UploadAppIconRequest;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ClientConfigsResponse;
import pro.userx.server.model.response.ErrorCode;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;

public class ApiJsonMapper {

    /**
     * Decodes with the platform default charset and joins the lines back with newlines before
     * parsing them as one object; closing the reader also closes the stream.
     */
    public static JSONObject readJson(InputStream stream) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();

        return new JSONObject(sb.toString());
    }

    /**
     * Reads zoom, azimuth, tilt and target by reflection from any object with those field names;
     * latitude and longitude are added only when target is non-null. put with a null value leaves
     * the key out, and any exception gives an empty string.
     */
    public static String toCameraJson(Object camera) {
        try {
            JSONObject object = new JSONObject();
            object.put("zoom", ReflectionUtils.getFieldValue("zoom", camera));
            object.put("azimuth", ReflectionUtils.getFieldValue("azimuth", camera));
            object.put("tilt", ReflectionUtils.getFieldValue("tilt", camera));
            Object target = ReflectionUtils.getFieldValue("target", camera);

            if (target != null) {
                object.put("latitude", ReflectionUtils.getFieldValue("latitude", target));
                object.put("longitude", ReflectionUtils.getFieldValue("longitude", target));
            }

            return object.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Each base-request field goes out under a key matching its getter; null values are left out
     * by put, and any exception returns null.
     */
    public static String toJson(BaseApiRequest body) {
        try {
            JSONObject json = new JSONObject();
            json.put("apiKey", body.getApiKey());
            json.put("appPackage", body.getAppPackage());
            json.put("apiVersion", body.getApiVersion());
            json.put("root", body.isRoot());
            json.put("deviceId", body.getDeviceId());
            json.put("deviceManufacturer", body.getDeviceManufacturer());
            json.put("deviceModel", body.getDeviceModel());
            json.put("appVersion", body.getAppVersion());
            json.put("androidSecurityPath", body.getAndroidSecurityPath());
            json.put("osVersion", body.getOsVersion());
            json.put("osName", body.getOsName());
            json.put("screenWidth", body.getScreenWidth());
            json.put("screenHeight", body.getScreenHeight());
            json.put("tablet", body.isTablet());
            json.put("screenWidthDp", body.getScreenWidthDp());
            json.put("screenHeightDp", body.getScreenHeightDp());
            json.put("sdkVersionCode", body.getSdkVersionCode());
            json.put("gaid", body.getGaid());
            json.put("userId", body.getUserId());
            json.put("manualMode", body.isManualMode());
            json.put("deviceIdV2", body.getDeviceIdV2());

            return json.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Config requests carry no extra fields, so they serialize exactly like the base request.
     */
    public static String toConfigJson(ClientConfigsRequest body) {
        return toJson(body);
    }

    public static String toIconJson(UploadAppIconRequest body) {
        try {
            // Parses the base JSON again and adds iconBase64; a failure in either step returns
            // null.
            JSONObject json = new JSONObject(toJson(body));
            json.put("iconBase64", body.getIconBase64());

            return json.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public static ClientConfigApiResponse parseClientConfigResponse(JSONObject object) {
        // A missing status defaults to ERR. A missing errorCode, or the text "null", gives a null
        // code. An unknown name makes valueOf throw IllegalArgumentException, and it escapes this
        // method.
        Status status = Status.valueOf(object.optString("status", Status.ERR.name()));
        String codeString = object.optString("errorCode", "null");
        ErrorCode errorCode = "null".equals(codeString) ? null : ErrorCode.valueOf(codeString);
        ClientConfigsResponse response = null;
        // Data is read only for an OK status with a data object; otherwise response stays null.
        // Missing keys take defaults: fps 3, sendingMethod ANY, allowTriggerMode true,
        // blockingDuration 0, and false for the other flags.
        if (status == Status.OK) {
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                response = new ClientConfigsResponse(
                        dataObject.optBoolean("allowSaveVideo", false),
                        SendingMethod.parse(dataObject.optString("sendingMethod", "ANY")),
                        dataObject.optInt("fps", 3),
                        dataObject.optBoolean("crashlyticsEnabled", false),
                        dataObject.optBoolean("googleAnalyticsEnabled", false),
                        dataObject.optBoolean("needToUploadAppIcon", false),
                        dataObject.optBoolean("allowRecordSession", false),
                        dataObject.optBoolean("manualVideoRecordEnabled", false),
                        dataObject.optBoolean("debug", false),
                        dataObject.optBoolean("screensCompareDisabled", false),
                        dataObject.optBoolean("blocked", false),
                        dataObject.optLong("blockingDuration", 0),
                        dataObject.optBoolean("allowTriggerMode", true)
                );
            }
        }
        return new ClientConfigApiResponse(response, errorCode, status);
    }

    public static BaseApiResponse parseUploadResponse(JSONObject object) {
        // Same status and error scheme as the config parser; canUploadVideo defaults to false when
        // data is present without that key.
        Status status = Status.valueOf(object.optString("status", Status.ERR.name()));
        String codeString = object.optString("errorCode", "null");
        ErrorCode errorCode = "null".equals(codeString) ? null : ErrorCode.valueOf(codeString);
        UploadMetaApiResponse response = null;
        if (status == Status.OK) {
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                response = new UploadMetaApiResponse(dataObject.optBoolean("canUploadVideo", false));
            }
        }

        return new BaseApiResponse(response, errorCode, status);
    }
}
