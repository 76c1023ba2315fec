/*
 * Application subclass with an empty body, so it adds nothing to the framework default.
 */
package appzone.moviedownloader;

import android.app.Application;

public class MyApplication extends Application {
}
