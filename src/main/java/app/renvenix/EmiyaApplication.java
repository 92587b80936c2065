/*
 * Holds one static application context, set by setGlobalApplicationContext and read by
 * getGlobalApplicationContext; it is null until it is set.
 */
package app.renvenix;

import android.content.Context;

public class EmiyaApplication {
    private static Context globalApplicationContext;

    public static void setGlobalApplicationContext(Context context) {
        globalApplicationContext = context;
    }

    public static Context getGlobalApplicationContext() {
        return globalApplicationContext;
    }
}
