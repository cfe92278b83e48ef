/*
 * Starts ACRA crash reporting when the application is created, and switches it to a dialog that
 * uses this app's text and comment prompt.
 */
package app.telnelix;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

// No report server: ACRA keeps the reports on the device.
@ReportsCrashes(formKey = "")
public class TelnelixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        ACRAConfiguration config = ACRA.getConfig();
        config.setResDialogText(R.string.crash_dialog_text);
        config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
        try {
            config.setMode(ReportingInteractionMode.DIALOG);
        } catch (ACRAConfigurationException e) {
            // A configuration error is rethrown unchecked, so the application fails at startup
            // instead of running without dialog mode.
            throw new IllegalStateException(e);
        }
        ACRA.setConfig(config);
    }
}
