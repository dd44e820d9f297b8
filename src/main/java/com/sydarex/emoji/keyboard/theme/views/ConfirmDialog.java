/*
 * Builds a dialog from the dialog_confirm layout, fills its image and texts from the constructor
 * arguments, and routes both buttons to one ClickListenerInterface. cancelAction is an int the
 * owner sets before the dialog is used; the cancel button hands it back unchanged, so one dialog
 * can carry different cancel outcomes. pkgName feeds getKeyboardPkgSearch, which builds a market
 * search uri for that package.
 */
package com.sydarex.emoji.keyboard.theme.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarex.emoji.keyboard.theme.R;

/**
 * Asks to install a missing app. Confirm calls onConfirm(); the cancel button calls
 * onCancel(cancelAction). Back and a touch outside go to the Dialog's own OnCancelListener.
 */
public class ConfirmDialog extends Dialog {

    public interface ClickListenerInterface {
        void onConfirm();

        void onCancel(int action);
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private ClickListenerInterface clickListener;
    private int cancelAction;
    private String pkgName;

    public ConfirmDialog(Context context, String title, String content, String cancelText, int imageRes) {
        super(context);
        // The layout must be set before the findViewById calls below; otherwise they would find no
        // views.
        setContentView(R.layout.dialog_confirm);
        imageView = (ImageView) findViewById(R.id.dialog_image);
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        // The setters run only after every view field is assigned, because each one writes into
        // one of those views.
        setTitleText(title);
        setContentText(content);
        setCancelText(cancelText);
        setDialogImage(imageRes);
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing. Neither click handler dismisses the
                // dialog itself, so closing is left to the listener.
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the value held at click time, so a setCancelAction call made after
                    // construction still takes effect.
                    clickListener.onCancel(cancelAction);
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setCancelText(String cancelText) {
        cancelView.setText(cancelText);
    }

    public void setDialogImage(int imageRes) {
        imageView.setImageResource(imageRes);
    }

    public void setCancelAction(int cancelAction) {
        this.cancelAction = cancelAction;
    }

    public int getCancelAction() {
        return cancelAction;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /** The market search for the missing app's package. */
    public String getKeyboardPkgSearch() {
        return "market://search?q=pname:" + pkgName;
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }
}
