/*
 * Stand-in for PACE's PWA kit (not served): shown instead of the web app when its page can't load;
 * a message and a try-again button.
 */
package car.pace.pwakit.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.StringIds;
import app.resources.ViewIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NetworkFailureView extends LinearLayout {
    private final Button button;

    public NetworkFailureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(StringIds.default_error_msg);
        addView(message);
        button = new Button(context);
        button.setId(ViewIds.tryAgainButton);
        button.setText(StringIds.pwa_try_again);
        addView(button);
    }

    public void setButtonClickListener(Function0<Unit> listener) {
        button.setOnClickListener(v -> listener.invoke());
    }
}
