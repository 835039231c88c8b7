// Stand-in for MaterialShowcaseView: one tutorial step, shown as a dialog that names the step's
// text and is dismissed with its dismiss text.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows each step as a plain alert dialog, not as an overlay around a target view.
 */
public class MaterialShowcaseView {
    final Activity activity;
    String contentText;
    String dismissText;

    MaterialShowcaseView(Activity activity) {
        this.activity = activity;
    }

    void show(DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setMessage(contentText)
                .setPositiveButton(dismissText, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        /** The dialog stands beside the screen, so it marks no target. */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(String dismissText) {
            view.dismissText = dismissText;
            return this;
        }

        public Builder setContentText(String contentText) {
            view.contentText = contentText;
            return this;
        }

        /**
         * Ignores its flag; the library draws a rectangular highlight.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
