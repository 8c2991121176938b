/*
 * Shows a dialog with a multiplication question and, in check mode, only reports whether the
 * answer was right; otherwise a right answer flips the lock flag kept in the parental_lock
 * SharedPreferences. isParentalLockActive reads that flag, false when never set. The listener
 * hears onInputPass when OK is pressed and onCloseDialog whenever the dialog goes away, answered
 * or not.
 */
package com.cymevia.general.parentalLock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevia.general.utils.Utils;

import java.util.Random;

/**
 * Asks a grown-up question before the lock is switched or a locked click goes through.
 */
public class ParentalLockDialog {

    private static final String PREFS_NAME = "parental_lock";
    private static final String KEY_LOCK_ACTIVE = "parental_lock_active";
    private static final Random RANDOM = new Random();

    public static boolean isParentalLockActive(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LOCK_ACTIVE, false);
    }

    /**
     * @param checkOnly true to only check the answer; false to switch the lock on a right answer.
     */
    public static void startParentalDialog(final Context context, final boolean checkOnly, float widthRatio, float heightRatio, final IOnParentalDialogListener listener) {
        // Each factor is 2 to 9, so the product is between 4 and 81.
        final int first = 2 + RANDOM.nextInt(8);
        final int second = 2 + RANDOM.nextInt(8);
        final Dialog dialog = new Dialog(context);

        TextView question = new TextView(context);
        question.setText("Ask a grown-up: " + first + " x " + second + " = ?");
        final EditText answer = new EditText(context);
        answer.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button okButton = new Button(context);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are ignored: for 3 x 7, " 21 " passes and "21.0" fails.
                boolean success = answer.getText().toString().trim().equals(String.valueOf(first * second));
                if (success && !checkOnly) {
                    // Writes the opposite of the stored value, so a right answer turns an active
                    // lock off and an inactive one on.
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOCK_ACTIVE, !isParentalLockActive(context)).apply();
                }
                listener.onInputPass(success);
                // Dismissing fires onCloseDialog, so after an answer the listener hears
                // onInputPass first and then onCloseDialog.
                dialog.dismiss();
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(question);
        layout.addView(answer);
        layout.addView(okButton);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onCloseDialog();
            }
        });
        dialog.show();

        Point screenSize = Utils.getScreenSize(context);
        // The size is set after show(), as fractions of the pixel screen size, truncated to whole
        // pixels.
        dialog.getWindow().setLayout((int) (screenSize.x * widthRatio), (int) (screenSize.y * heightRatio));
    }

    public interface IOnParentalDialogListener {
        void onCloseDialog();

        void onInputPass(boolean success);
    }
}
