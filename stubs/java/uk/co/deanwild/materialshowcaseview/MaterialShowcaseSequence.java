// Stand-in for MaterialShowcaseView's sequence: shows its steps one after the other, once per
// sequence id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String showcaseId;
    private final List<MaterialShowcaseView> steps = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.showcaseId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView step) {
        steps.add(step);
        return this;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return addSequenceItem(new MaterialShowcaseView.Builder(activity).setTarget(target)
                .setContentText(content).setDismissText(dismissText).build());
    }

    public void start() {
        SharedPreferences shown = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        if (!shown.getBoolean(showcaseId, false)) {
            // Marked as shown before the first step appears, so a sequence left midway never shows
            // again; the library stores how far the user got and resumes from there.
            shown.edit().putBoolean(showcaseId, true).apply();
            showStep(0);
        }
    }

    private void showStep(final int index) {
        if (index < steps.size()) {
            // Only the config's delay is used in this stub, unlike the library, which applies the
            // config's other settings to each step as well.
            steps.get(index).show(dialog -> new Handler().postDelayed(() -> showStep(index + 1), config.delay));
        }
    }
}
