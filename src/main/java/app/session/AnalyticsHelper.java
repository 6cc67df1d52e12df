/*
 * Connects the recording session to optional third-party SDKs through reflection, so the app runs
 * whether or not those libraries are present. getGoogleAid reads the advertising ID, and
 * parseThirdPartyIds pulls known partner IDs out of a JSON string. The two init methods push a
 * replay link built from Config.getServerUrl into Crashlytics or a Google Analytics tracker. Each
 * method catches any Exception and logs it, so a missing class or a failed reflective call returns
 * a neutral result instead of throwing.
 */
package app.session;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pro.userx.Config;
import pro.userx.server.model.request.ThirdPartyId;

public class AnalyticsHelper {

   public static String getGoogleAid(Context context) {
      String googleAid = null;
      try {
         // When the lookup yields null, the method returns null without calling into Play
         // services.
         Class clsAdvertisingIdClient = ReflectionUtils.getClassByName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
         if(clsAdvertisingIdClient!=null) {
            Method getAdvertisingIdInfoMethod = clsAdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            getAdvertisingIdInfoMethod.setAccessible(true);
            // Play services rejects this call on the main thread; that failure, like any other,
            // ends in the catch and null is returned.
            Object googleAidInfo = getAdvertisingIdInfoMethod.invoke(null, context);

            Class clsInfo = ReflectionUtils.getClassByName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getIdMethod = clsInfo.getDeclaredMethod("getId");
            // String.valueOf turns a null id into the text "null" rather than a null reference.
            googleAid = String.valueOf(getIdMethod.invoke(googleAidInfo));
         }
      } catch(Exception e) {
         UserXLog.debugError("AnalyticsHelper", "Unable getGoogleAid! Msg: " + e.getMessage());
      }

      return googleAid;
   }

   /**
    * Only the APPSFLYER key is read: {"APPSFLYER":"af1","X":"y"} gives {APPSFLYER=af1}. A missing
    * or empty value leaves the map empty, and null or malformed JSON is logged and also yields an
    * empty map, so callers always get a map.
    */
   public static Map<ThirdPartyId, String> parseThirdPartyIds(String jsonIds) {
      try {
         Map<ThirdPartyId, String> thirdPartyIds = new HashMap<>();
         JSONObject jsonObject = new JSONObject(jsonIds);
         String appsflyerId = jsonObject.optString(ThirdPartyId.APPSFLYER.name());
         if(!TextUtils.isEmpty(appsflyerId)) {
            thirdPartyIds.put(ThirdPartyId.APPSFLYER, appsflyerId);
         }
         return thirdPartyIds;
      } catch(Exception e) {
         UserXLog.debugException("Unable to parseThirdPartyIdsJson! json: " + jsonIds, e);
         return new HashMap<>();
      }
   }

   /**
    * Try to init Crashlytics with the session replay url
    */
   public static void initCrashlytics() {
      try {
         // The link is the server URL plus the crash-details path, the session report tag and the
         // current timestamp from TimeUtils.
         String replayUrl = Config.getServerUrl() +
                 "console/crash/details?externalId=" + UserX.getReportTag() +
                 "&t=" + TimeUtils.getTimestamp();
         // Class.forName throws when the Crashlytics SDK is absent, which lands in the catch and
         // only logs an error.
         Class<?> clsCrashlytics = Class.forName("com.crashlytics.android.Crashlytics");
         Method setString = clsCrashlytics.getDeclaredMethod("setString", String.class, String.class);
         // setString is invoked with a null receiver as a static method; the UserXUrl key attaches
         // the link to crash reports sent afterwards.
         setString.invoke(null,"UserXUrl", replayUrl);
         UserXLog.debugInfoTagged("AnalyticsHelper", "initCrashlytics success");
      } catch(Exception e) {
         UserXLog.debugError("AnalyticsHelper", "initCrashlytics error, msg: " + e.getMessage());
      }
   }

   /**
    * Try to init Google Analytics with the session replay url
    * @param tracker Google Tracker object
    */
   public static void initGoogleAnalytics(Object tracker, int dimensionIndex) {
      try {
         PreferencesStore.getInstance(UserX.getApplication());
         String replayUrl = Config.getServerUrl() +
                 "console/videosessions/byDevice?externalId=" + PreferencesStore.getExternalId();

         Class<?> clsEventBuilder = Class.forName("com.google.android.gms.analytics.HitBuilders$EventBuilder");
         Constructor<?> eventConstructor = clsEventBuilder.getConstructor(String.class, String.class);
         // The two-string EventBuilder constructor takes category UserX and action Init.
         Object eventBuilder = eventConstructor.newInstance("UserX", "Init");

         Method setCustomDimension = clsEventBuilder.getMethod("setCustomDimension", int.class, String.class);
         // setCustomDimension returns the builder, so the reassignment keeps the chain;
         // dimensionIndex selects which custom dimension receives the replay URL.
         eventBuilder = setCustomDimension.invoke(eventBuilder, dimensionIndex, replayUrl);

         Method build = clsEventBuilder.getMethod("build");
         // build returns the hit as a Map, which is why send is looked up with a Map parameter.
         Object eventResult = build.invoke(eventBuilder);

         Class<?> clsTracker = Class.forName("com.google.android.gms.analytics.Tracker");
         Method send = clsTracker.getDeclaredMethod("send", Map.class);
         // tracker must be a Tracker instance; any other object makes invoke throw, which is
         // caught and logged.
         send.invoke(tracker, eventResult);
         UserXLog.debugInfoTagged("AnalyticsHelper", "initGoogleAnalytics success");
      } catch(Exception e) {
         UserXLog.debugError("AnalyticsHelper", "initGoogleAnalytics error, msg: " + e.getMessage());
      }
   }
}
