package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a coloured title bar (icon and title), a custom view and an optional button,
 * brought into view with an entry effect.
 */
public class ThemedDialog extends Dialog {

    private final LinearLayout panel;
    private final LinearLayout titleBar;
    private final ImageView icon;
    private final TextView title;
    private final FrameLayout content;
    private final Button button;
    private DialogEffect effect;
    private int duration;

    public static ThemedDialog newInstance(Context context) {
        return new ThemedDialog(context);
    }

    public ThemedDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(padding / 2, 0, 0, 0);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding, padding, padding);
        titleBar.addView(icon);
        titleBar.addView(title);

        content = new FrameLayout(context);
        button = new Button(context);
        button.setVisibility(View.GONE);

        // The window's background moves to the panel, so the effect turns the whole dialog.
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(getWindow().getDecorView().getBackground());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        panel.addView(titleBar);
        panel.addView(content);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        panel.addView(button, buttonParams);
        setContentView(panel);
    }

    public ThemedDialog withTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    /** The colour of the title bar. */
    public ThemedDialog withBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
        return this;
    }

    /** The colour of the title. */
    public ThemedDialog withTextColor(int color) {
        title.setTextColor(color);
        return this;
    }

    /** Puts view, made with context, in the content area below the title bar, padded. */
    public ThemedDialog withCustomView(View view, Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, 0, padding, 0);
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public ThemedDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public ThemedDialog withEffect(DialogEffect effect) {
        this.effect = effect;
        return this;
    }

    /** How long the entry effect takes, in milliseconds. */
    public ThemedDialog withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Shows the button, with this text. */
    public ThemedDialog withButtonText(String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public void setButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(View.VISIBLE);
    }

    /** Shows the dialog and runs its entry effect. */
    @Override
    public void show() {
        super.show();
        if (effect != null) {
            effect.create(panel).setDuration(duration).start();
        }
    }
}
