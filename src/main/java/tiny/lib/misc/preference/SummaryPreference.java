/*
 * Preference that shows only its summary: after the normal binding fills the row, the standard
 * title view, if the layout has one, is set to GONE so it takes no space.
 */
package tiny.lib.misc.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public class SummaryPreference extends Preference
{

    public SummaryPreference(@NotNull Context context, @NotNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SummaryPreference(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    public SummaryPreference(@NotNull Context context) {
        super(context);
    }

    @Override
    protected void onBindView(@NotNull View view) {
        super.onBindView(view);
        // Layouts without an android.R.id.title view are left unchanged.
        View titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

}
