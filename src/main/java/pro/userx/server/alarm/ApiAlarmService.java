package pro.userx.server.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.session.ApiTasksExecutor;
import app.session.ServerRequestType;

/**
 * The alarm path of ApiService (below API 21): runs the request named by the intent extras and
 * stops when the task is done.
 */
public class ApiAlarmService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent.getExtras();
        ServerRequestType type = ServerRequestType.valueOf(extras.getString("ACTION"));
        ApiTasksExecutor.execute(getApplicationContext(), type, extras, () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
