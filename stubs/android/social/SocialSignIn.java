package social;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormebex.sdk.util.DeviceInfo;

import java.util.UUID;

/**
 * Stand-in for the Facebook and VK sign-in SDKs, which are not on this host:
 * it signs in at once, with a user id made from the service, the app id and the device id.
 */
public class SocialSignIn {
    public static final String FACEBOOK = "fb";
    public static final String VK = "vk";

    public interface Callback {
        void onSuccess(String userId, String token);

        void onError(String reason);
    }

    /**
     * @param web sign in through the web page instead of the service's app
     */
    public static void signIn(Context ctx, String service, String appId, boolean web, Callback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onError(service + ": no app id");
            return;
        }
        Log.d("SocialSignIn", service + " sign-in" + (web ? " through the web" : ""));
        String seed = service + ":" + appId + ":" + DeviceInfo.getDeviceId(ctx);
        // The real Facebook and VK SDKs answer later, after their sign-in screens; this stub calls
        // back before signIn returns.
        callback.onSuccess(service + "_" + UUID.nameUUIDFromBytes(seed.getBytes()), UUID.randomUUID().toString());
    }
}
