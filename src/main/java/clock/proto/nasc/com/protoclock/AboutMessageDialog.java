package clock.proto.nasc.com.protoclock;

import android.app.AlertDialog;
import android.content.Context;

/**
 * About dialog: the app's name, its version and an OK button that closes it.
 */
public class AboutMessageDialog extends AlertDialog
{
    public AboutMessageDialog(Context context)
    {
        super(context);
        setTitle(R.string.app_name);
        setMessage(context.getString(R.string.version));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
