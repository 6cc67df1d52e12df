/*
 * Holds a snapshot of app, SDK, device, screen and user identifiers and writes it as the
 * DEVICE_INFO line of meta.stream. The constructor only stores its arguments. putFields copies
 * them under keys named after the fields and nests the third-party ids in their own object. Any
 * String field that is null drops out of the line through org.json's put, while the int, float and
 * boolean fields are always written.
 */
package pro.userx.streaming.events;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.TimeUtils;
import pro.userx.server.model.request.ThirdPartyId;

/**
 * The closing event of a stream: app, SDK, device and user details, and whether the stream is to
 * be uploaded.
 */
public class DeviceInfoStreamEvent extends BaseStreamEvent {
    private final String apiKey;
    private final String appPackage;
    private final String sdkVersion;
    private final int sdkVersionCode;
    private final String osName;
    private final String appVersion;
    private final String deviceType;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String carrier;
    private final String appVersionCode;
    private final String osVersion;
    private final int screenWidth;
    private final int screenHeight;
    private final int densityDpi;
    private final float xdpi;
    private final float ydpi;
    private final String gaid;
    private final String sessionId;
    private final String externalId;
    /**
     * The map is stored by reference, so entries added before toJson runs appear in the output. It
     * must be non-null because putFields iterates it.
     */
    private final Map<ThirdPartyId, String> thirdPartyIds;
    private final boolean shouldUpload;

    public DeviceInfoStreamEvent(String apiKey, String appPackage, String sdkVersion, int sdkVersionCode, String osName, String appVersion, String deviceType, String deviceManufacturer, String deviceModel, String carrier, String appVersionCode, String osVersion, int screenWidth, int screenHeight, int densityDpi, float xdpi, float ydpi, String gaid, String sessionId, String externalId, Map<ThirdPartyId, String> thirdPartyIds, boolean shouldUpload) {
        // The time is taken when the event is built rather than passed in by the caller, unlike
        // ImageStreamEvent or TouchStreamEvent.
        super("DEVICE_INFO", TimeUtils.getCurrentTime());
        this.apiKey = apiKey;
        this.appPackage = appPackage;
        this.sdkVersion = sdkVersion;
        this.sdkVersionCode = sdkVersionCode;
        this.osName = osName;
        this.appVersion = appVersion;
        this.deviceType = deviceType;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.carrier = carrier;
        this.appVersionCode = appVersionCode;
        this.osVersion = osVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.densityDpi = densityDpi;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
        this.gaid = gaid;
        this.sessionId = sessionId;
        this.externalId = externalId;
        this.thirdPartyIds = thirdPartyIds;
        this.shouldUpload = shouldUpload;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("apiKey", apiKey);
        json.put("appPackage", appPackage);
        json.put("sdkVersion", sdkVersion);
        json.put("sdkVersionCode", sdkVersionCode);
        json.put("osName", osName);
        json.put("appVersion", appVersion);
        json.put("deviceType", deviceType);
        json.put("deviceManufacturer", deviceManufacturer);
        json.put("deviceModel", deviceModel);
        json.put("carrier", carrier);
        json.put("appVersionCode", appVersionCode);
        json.put("osVersion", osVersion);
        json.put("screenWidth", screenWidth);
        json.put("screenHeight", screenHeight);
        json.put("densityDpi", densityDpi);
        // org.json writes the float densities as numbers. A NaN or infinite xdpi or ydpi makes put
        // throw JSONException, which toJsonSafe turns into the type plus the error.
        json.put("xdpi", xdpi);
        json.put("ydpi", ydpi);
        json.put("gaid", gaid);
        json.put("sessionId", sessionId);
        json.put("externalId", externalId);
        // Ids are keyed by the ThirdPartyId enum name. An empty map still writes an empty object,
        // and an id whose value is null loses its key.
        JSONObject ids = new JSONObject();
        for (Map.Entry<ThirdPartyId, String> e : thirdPartyIds.entrySet()) {
            ids.put(e.getKey().name(), e.getValue());
        }
        json.put("thirdPartyIds", ids);
        json.put("shouldUpload", shouldUpload);
    }
}
