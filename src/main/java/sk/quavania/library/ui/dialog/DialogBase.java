/*
 * Custom dialog window with a fixed frame layout, R.layout.dialog_layout, holding a title row, a
 * content area, a message view, two buttons and a close button. DialogBase.Builder collects texts,
 * icon, content, listeners and flags. Its create() inflates the frame, fills each part, hides the
 * parts left unset and installs the frame as the dialog's whole content. Once the frame is in
 * place, the overridden setTitle and setContentView change only the title row and the content
 * area, looking those views up lazily and only once.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import sk.quavania.library.R;
import sk.quavania.library.ui.widget.TextView;

/**
 * {@link DialogFragment} use this
 *
 */
public class DialogBase extends android.app.Dialog {

    /**
     * Set once init has cached the three frame views, which are never looked up again. The frame
     * must therefore be installed before the first setTitle or setContentView call.
     */
    protected boolean initialized;

    protected TextView dialogTitle;
    protected ViewGroup dialogContent;
    protected View dialogTitleHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set keyboard always top of the screen
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public DialogBase(Context context, int theme) {
        super(context, theme);
        // Requested in the constructor because window features must be set before any content is
        // added; the frame draws its own title row.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public DialogBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void init() {
        if (initialized) {
            return;
        }

        this.dialogTitleHolder = findViewById(R.id.title_holder);
        this.dialogTitle = (TextView) findViewById(R.id.title);
        this.dialogContent = (ViewGroup) findViewById(R.id.content);
        this.initialized = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.init();
        // The cast accepts only String titles, so a styled CharSequence throws ClassCastException.
        // Showing the text also forces the title row visible, overriding what the builder chose.
        this.dialogTitle.setText((String) title);
        this.dialogTitle.setVisibility(View.VISIBLE);
        this.dialogTitleHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        this.init();
        this.dialogTitle.setText(resId);
        this.dialogTitle.setVisibility(View.VISIBLE);
        this.dialogTitleHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int resId) {
        this.init();
        this.dialogContent.removeAllViews();
        LayoutInflater.from(this.getContext())
                .inflate(resId, this.dialogContent, true);
    }

    @Override
    public void setContentView(View view) {
        this.init();
        this.dialogContent.removeAllViews();
        this.dialogContent.addView(view);
    }

    /**
     * Looked up in the frame on each call; it returns null until the frame is installed.
     */
    public Button getPrimaryButton() {
        return (Button) findViewById(R.id.primary_button);
    }

    public Button getSecondButton() {
        return (Button) findViewById(R.id.second_button);
    }

    /**
     * Calls the platform setContentView directly, bypassing this class's override that only fills
     * the content area.
     */
    protected void setDialogLayout(View v) {
        super.setContentView(v);
    }

    /**
     * Collects the dialog's parts. Each create call builds a new DialogBase with a freshly
     * inflated frame, so one builder can make several dialogs.
     */
    public static class Builder {

        private Context context;
        private LayoutInflater layoutInflater;
        private DialogBase dialog;
        private ViewGroup dialogLayout;
        private TextView dialogTitle;
        private View dialogTitleHolderView;
        protected ViewGroup dialogContent;

        private String title = null;
        /**
         * Icon as a drawable resource id; when non-zero it is used instead of the Drawable icon.
         */
        private int iconRes = 0;
        private Drawable icon = null;
        private CharSequence message = null;
        private String primaryButtonText = null;
        private String secondButtonText = null;
        private View contentView = null;
        /**
         * -1 means no layout resource is set.
         */
        private int contentViewRes = -1;
        /**
         * Picks R.style.Dialog when true and R.style.Dialog_NotFloating when false.
         */
        private boolean isFloating = true;
        private boolean showTitle = true;
        private boolean showCloseButton = false;
        /**
         * Defaults to true, so messages are centered unless this is switched off.
         */
        private boolean centerMessage = true;

        /**
         * Listeners receive the built dialog, with BUTTON_POSITIVE for the primary button and
         * BUTTON_NEUTRAL for the second.
         */
        private DialogInterface.OnClickListener primaryButtonClickListener;
        private DialogInterface.OnClickListener secondButtonClickListener;
        private DialogInterface.OnClickListener thirdButtonClickListener;
        private ImageButton closeButton;

        public Builder(Context context) {
            this.context = context;
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The cast requires the resource text to be a plain String; styled text throws
            // ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setCenterMessage(boolean center) {
            this.centerMessage = center;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int icon) {
            this.iconRes = icon;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setContentView(int v) {
            this.contentViewRes = v;
            return this;
        }

        public Builder setPrimaryButton(int textId, DialogInterface.OnClickListener listener) {
            this.primaryButtonText = (String) context
                    .getText(textId);
            this.primaryButtonClickListener = listener;
            return this;
        }

        public Builder setPrimaryButton(String text, DialogInterface.OnClickListener listener) {
            this.primaryButtonText = text;
            this.primaryButtonClickListener = listener;
            return this;
        }

        public Builder setSecondButton(int textId, DialogInterface.OnClickListener listener) {
            this.secondButtonText = (String) context.getText(textId);
            this.secondButtonClickListener = listener;
            return this;
        }

        public Builder setSecondButton(String text, DialogInterface.OnClickListener listener) {
            this.secondButtonText = text;
            this.secondButtonClickListener = listener;
            return this;
        }

        /**
         * Unlike the other setters, these return nothing, so they cannot be chained.
         */
        public void setFloating(boolean isFloating) {
            this.isFloating = isFloating;
        }

        public void setShowingTitle(boolean show) {
            this.showTitle = show;
        }

        public void setShowingCloseButton(boolean show) {
            this.showCloseButton = show;
        }

        /**
         * prepareDialog must run first, because every later step looks views up in the inflated
         * frame; the frame goes in last as the window content. Example: a title "Delete?", a
         * message and only a primary button give a visible title row, a centered message, one
         * shown button and a hidden second button.
         */
        public DialogBase create() {
            prepareDialog();
            initLayout();
            initTitle();
            initButtons();
            initContent();
            dialog.setDialogLayout(dialogLayout);
            return dialog;
        }

        private void prepareDialog() {
            dialog = new DialogBase(context, getDialogStyle());
            dialogLayout = (ViewGroup) layoutInflater.inflate(R.layout.dialog_layout, null);
            dialog.addContentView(dialogLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private int getDialogStyle() {
            if (isFloating) {
                return R.style.Dialog;
            } else {
                return R.style.Dialog_NotFloating;
            }
        }

        /**
         * initTitle runs next and sets these same visibilities again from the title and icon.
         */
        private void initLayout() {
            dialogTitleHolderView = dialogLayout.findViewById(R.id.title_holder);
            dialogTitle = (TextView) dialogLayout.findViewById(R.id.title);

            if (showTitle) {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitleHolderView.setVisibility(View.VISIBLE);
            } else {
                dialogTitle.setVisibility(View.GONE);
                dialogTitleHolderView.setVisibility(View.GONE);
            }
        }

        private void initTitle() {
            dialogTitle = (TextView) dialogLayout.findViewById(R.id.title);
            dialogTitle.setText(title);

            // The resource id, when set, is used instead of the Drawable. With neither set, the
            // null drawable clears the left icon.
            if (iconRes != 0) {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            } else {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            // The title row is hidden only when the text and both icon forms are all unset.
            if (title == null && iconRes == 0 && icon == null) {
                dialogTitle.setVisibility(View.GONE);
                dialogTitleHolderView.setVisibility(View.GONE);
            } else {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitleHolderView.setVisibility(View.VISIBLE);
            }
        }

        private void initButtons() {
            initPrimaryButton();
            initSecondButton();

            // Unless requested, the close button stays as the layout defines it. Its click reads
            // the builder's dialog field at the moment of the click.
            if (showCloseButton) {
                View closeButton = dialogLayout.findViewById(R.id.close_button);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        private void initPrimaryButton() {
            Button buttonPrimary = (Button) dialogLayout.findViewById(R.id.primary_button);

            // Null text hides the button. Text without a listener shows a button that does nothing
            // when clicked and does not dismiss.
            if (primaryButtonText != null) {
                buttonPrimary.setText(primaryButtonText);

                if (primaryButtonClickListener != null) {
                    buttonPrimary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            primaryButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                buttonPrimary.setVisibility(View.VISIBLE);
            } else {
                buttonPrimary.setVisibility(View.GONE);
            }
        }

        private void initSecondButton() {
            Button buttonSecond = (Button) dialogLayout.findViewById(R.id.second_button);

            if (secondButtonText != null) {
                buttonSecond.setText(secondButtonText);

                if (secondButtonClickListener != null) {
                    buttonSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondButtonClickListener.onClick(
                                    dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }

                buttonSecond.setVisibility(View.VISIBLE);
            } else {
                buttonSecond.setVisibility(View.GONE);
            }
        }

        private void initContent() {
            // A message and a content view exclude each other. With a message, the content view
            // and resource are ignored and the content area is left as inflated.
            if (message != null) {
                TextView messageTxt = (TextView) dialogLayout.findViewById(R.id.message);
                messageTxt.setText(message);
                messageTxt.setVisibility(View.VISIBLE);

                if (centerMessage) {
                    messageTxt.setGravity(Gravity.CENTER);
                }
            } else {
                // Without a message, the content area is emptied first, so anything the frame put
                // there is dropped. The dialogContent field is assigned only in this branch and
                // stays null when a message is set.
                dialogContent = (ViewGroup) dialogLayout.findViewById(R.id.content);
                dialogContent.removeAllViews();
                ViewGroup.LayoutParams dialogLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // A View wins over a layout resource. With neither set, the content area stays
                // empty.
                // A View still held by a dialog this builder created before moves to the new one.
                if (contentView != null) {
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }
                    // Added at full width, wrapping its height.
                    dialogContent.addView(contentView, dialogLayoutParams);
                } else if (contentViewRes > -1) {
                    layoutInflater.inflate(contentViewRes, dialogContent, true);
                }
            }
        }

        /**
         * Returns only a View given through setContentView(View); a layout resource set by id
         * leaves this null.
         */
        public View getContentView() {
            return contentView;
        }
    }
}
