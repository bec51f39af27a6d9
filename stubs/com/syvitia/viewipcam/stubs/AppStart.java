/*
 * The start: runs the app as a user would on a fresh install, under Robolectric, its Android host
 * here. WelComeActivity opens through its launcher intent, waits its 500 ms and opens the login
 * screen, whose fields are printed and whose picture is written to target/login.png.
 * Run it with: mvn test -Dtest=AppStart
 */
package com.syvitia.viewipcam.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvitia.viewipcam.xiaoshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        Host.startService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = open(launch);
        Thread.sleep(500);
        while (shadowOf(welcome).peekNextStartedActivity() == null)
            Thread.sleep(50);
        Activity login = open(shadowOf(welcome).getNextStartedActivity());

        System.out.println("Screen: " + login.getClass().getSimpleName());
        for (int id : new int[] { R.id.ed_user, R.id.ed_password, R.id.text_server, R.id.chb_remember, R.id.chb_autoLogin })
        {
            TextView field = login.findViewById(id);
            System.out.println(login.getResources().getResourceEntryName(id) + ": \"" + field.getText() + "\""
                + (field instanceof CheckBox ? (((CheckBox) field).isChecked() ? " [x]" : " [ ]") : ""));
        }
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login.png"))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/login.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException
    {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
