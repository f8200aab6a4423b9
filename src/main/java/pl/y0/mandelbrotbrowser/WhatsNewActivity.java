/*
 * Reuses the loading screen layout to show only the "what's new" notes. It hides the progress bar
 * and welcome text, sets the notes as scrollable spannable text, and re-anchors the notes panel to
 * the top of the background image. The acknowledge button just finishes the activity.
 */
package pl.y0.mandelbrotbrowser;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import pl.y0.mandelbrotbrowser.settings.Version;

/**
 * Activity to display 'What's new'.
 */
public class WhatsNewActivity extends BaseActivity {

    /* == Android calls == */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.welcomeText).setVisibility(View.GONE);

        TextView textView = findViewById(R.id.whatsNewText);
        textView.setText(Version.getWhatsNewSpannable(-1, false),
                TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(new ScrollingMovementMethod());
        ConstraintLayout layout = findViewById(R.id.loading);
        // Cloning the layout's current constraints keeps every other connection, so only the
        // panel's top edge changes when the set is applied.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(layout);
        constraints.connect(R.id.whatsNewPanel, ConstraintSet.TOP,
                R.id.backgroundImageView, ConstraintSet.TOP);
        constraints.applyTo(layout);

        findViewById(R.id.gotItButton).setOnClickListener(v -> finish());
    }
}
