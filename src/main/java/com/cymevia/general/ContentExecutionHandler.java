/*
 * Gates a click on a content item behind the parental lock, then opens the item's data with an
 * ACTION_VIEW intent. checkForParentalLock either reports at once that the lock is off or shows
 * the dialog and turns its two callbacks into one onLockActive result. handleContentItemClick
 * opens the item when the lock is off or answered right, and in every outcome ends by calling the
 * click listener's onRestoreClick.
 */
package com.cymevia.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cymevia.general.parentalLock.ParentalLockDialog;
import com.cymevia.general.structure.ContentItem;
import com.cymevia.general.utils.KPLogger;

public class ContentExecutionHandler {

    private static final String TAG = ContentExecutionHandler.class.getSimpleName();
    /**
     * Used for both width and height, so on a 1080 x 1920 screen the dialog is 540 x 960.
     */
    private static final float PARENTAL_DIALOG_RATIO = 0.5f;

    /**
     * Lock off: onLockNotActive(). Lock on: the dialog checks the answer, then onLockActive(passed),
     * with passed false when the dialog closes unanswered.
     */
    public static void checkForParentalLock(Context context, final IOnParentalLockStatusListener listener) {
        if (!ParentalLockDialog.isParentalLockActive(context)) {
            listener.onLockNotActive();
            return;
        }
        ParentalLockDialog.startParentalDialog(context, true, PARENTAL_DIALOG_RATIO, PARENTAL_DIALOG_RATIO, new ParentalLockDialog.IOnParentalDialogListener() {
            // Set before reporting, because the dialog dismisses itself after an answer and that
            // fires onCloseDialog too; without the flag an answered dialog would report a second
            // time, as failed.
            private boolean mAnswered;

            @Override
            public void onCloseDialog() {
                if (!mAnswered) {
                    listener.onLockActive(false);
                }
            }

            @Override
            public void onInputPass(boolean success) {
                mAnswered = true;
                listener.onLockActive(success);
            }
        });
    }

    public static void handleContentItemClick(final Context context, final ContentItem contentItem, String widgetType, String styleId, int positionIndex, boolean isSimulatedClick, final IOnHandleClickListener listener) {
        checkForParentalLock(context, new IOnParentalLockStatusListener() {
            @Override
            public void onLockActive(boolean passed) {
                if (passed) {
                    openContentItem(context, contentItem);
                }
                restoreClick(listener);
            }

            @Override
            public void onLockNotActive() {
                openContentItem(context, contentItem);
                restoreClick(listener);
            }
        });
    }

    private static void openContentItem(Context context, ContentItem contentItem) {
        try {
            // A null data string or no app for the URI throws; the catch logs it and the click
            // still ends normally. NEW_TASK lets a non-Activity context start the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentItem.getData()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            KPLogger.e(TAG, "Could not open content item: " + e.getMessage());
        }
    }

    private static void restoreClick(IOnHandleClickListener listener) {
        if (listener != null) {
            listener.onRestoreClick();
        }
    }

    public interface IOnHandleClickListener {
        void onRestoreClick();
    }

    public interface IOnParentalLockStatusListener {
        void onLockActive(boolean passed);

        void onLockNotActive();
    }
}
