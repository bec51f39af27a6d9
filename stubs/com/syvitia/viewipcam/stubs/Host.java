/*
 * The Android host's part that Robolectric leaves out: under Robolectric, bindService does not
 * create the service. This creates RDSDKService, as the system would, and registers its binder for
 * MainLoginActivity's bindService. The start (AppStart) and the tests call it.
 */
package com.syvitia.viewipcam.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.syvitia.viewipcam.util.RDSDKService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host
{
    public static RDSDKService startService()
    {
        Application app = RuntimeEnvironment.getApplication();
        RDSDKService service = Robolectric.buildService(RDSDKService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RDSDKService.class),
            service.onBind(new Intent(app, RDSDKService.class)));
        return service;
    }
}
