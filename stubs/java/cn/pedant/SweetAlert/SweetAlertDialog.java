// Stand-in for pedant's SweetAlertDialog: the served 1.3 lacks setConfirmButtonBackground(String),
// setTextColor(String) and setTextTypeface(Typeface), which the app calls. Only the called members.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

/** A plain AlertDialog with a title, a text and one confirm button. */
public class SweetAlertDialog extends AlertDialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private OnSweetClickListener confirmListener;
    private Integer buttonColor;
    private Integer textColor;
    private Typeface typeface;

    /**
     * alertType is ignored here, so no error, success or warning icon appears, unlike the library,
     * which draws one for each type; the confirm button is a plain positive button labelled OK.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmButtonBackground(String color) {
        buttonColor = Color.parseColor(color);
        return this;
    }

    public SweetAlertDialog setTextColor(String color) {
        textColor = Color.parseColor(color);
        return this;
    }

    public SweetAlertDialog setTextTypeface(Typeface face) {
        typeface = face;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public Button getConfirmButton() {
        return getButton(BUTTON_POSITIVE);
    }

    @Override
    public void show() {
        super.show();
        Button confirm = getConfirmButton();
        if (buttonColor != null) {
            confirm.setBackground(new ColorDrawable(buttonColor));
            confirm.setTextColor(Color.WHITE);
        }
        TextView message = findViewById(android.R.id.message);
        if (message != null && textColor != null) {
            message.setTextColor(textColor);
        }
        if (message != null && typeface != null) {
            message.setTypeface(typeface);
        }
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismiss();
            }
        });
    }
}
