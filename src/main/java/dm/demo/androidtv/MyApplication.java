package dm.demo.androidtv;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class MyApplication extends Activity {

    /*keeps the font scale at 1.0 whatever the system's font size setting is*/
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Runs only when the scale differs, to skip a needless update. With fontScale 1.0 and
            // density 2.0, scaledDensity becomes 2.0, so sp matches dp.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }
    }
}
