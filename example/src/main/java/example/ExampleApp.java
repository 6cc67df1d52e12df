package example;

import android.app.Application;

import app.session.UserX;
import pro.userx.Config;

/**
 * The host app: points the library at the backend stand-in on 127.0.0.1 (see README) and starts it.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config.setServerUrl("http://127.0.0.1:8080/");
        Config.setTimeServerHost("127.0.0.1:8123");
        UserX.getApi().initialize(this, "example-key", false);
    }
}
