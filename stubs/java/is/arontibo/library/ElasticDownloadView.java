// Stand-in for ElasticDownloadView (not served here): shows a download's progress, success or failure.
package is.arontibo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A horizontal progress bar with a text under it: "0%".."100%", "Done" or "Failed". */
public class ElasticDownloadView extends FrameLayout {
    private final ProgressBar bar;
    private final TextView text;

    public ElasticDownloadView(Context context) {
        this(context, null);
    }

    public ElasticDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        box.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * In this stub, startIntro only sets the bar and text to 0% and plays no animation, unlike the
     * library, which plays an intro animation before progress is shown.
     */
    public void startIntro() {
        setProgress(0);
    }

    public void setProgress(float percent) {
        int value = Math.round(Math.max(0, Math.min(100, percent)));
        bar.setProgress(value);
        text.setText(value + "%");
    }

    public void success() {
        bar.setProgress(100);
        text.setText("Done");
    }

    public void fail() {
        text.setText("Failed");
    }
}
