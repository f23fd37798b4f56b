/*
 * Dialog subclass that only passes its context to Dialog's constructor.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Dialog;
import android.content.Context;

public class ExitDialog extends Dialog
{
    public ExitDialog(Context context)
    {
        super(context);
    }
}
