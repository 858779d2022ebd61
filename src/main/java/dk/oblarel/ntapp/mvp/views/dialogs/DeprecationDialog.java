/*
 * Shows a dialog with a title and an HTML body whose only action sends the user to an app store
 * listing. Tapping the button or the outer layout tries a store app through a market URI, and
 * falls back to the web page when no app handles it. newInstance puts the title and body into the
 * fragment arguments. onCreateView reads them back, wires the listener, removes the title bar and
 * tints the window background. The click does not dismiss the dialog.
 */
package dk.oblarel.ntapp.mvp.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import dk.oblarel.ntapp.R;

public class DeprecationDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateView; both must use the same strings.
     */
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_DESCRIPTION = "DESCRIPTION";

    private Button okButton;

    // LISTENERS

    View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // ACTION_VIEW on a market URI needs an app that handles it. Without one,
            // ActivityNotFoundException is thrown and the https address is opened instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.rejsekort.rejsebillet"));

                startActivity(intent);
            } catch(ActivityNotFoundException anfe) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dk.rejsekort.rejsebillet"));

                startActivity(intent);
            }
        }
    };

    // CONSTRUCTOR


    public static DeprecationDialog newInstance(String title, String description){

        // Kept in the arguments bundle, so the text survives the framework recreating the
        // fragment.
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);

        DeprecationDialog fragment = new DeprecationDialog();
        fragment.setArguments(args);

        int style = R.style.AppTheme_Dialog;
        int theme = R.style.AppTheme;

        // Applies the app dialog style and theme before the dialog is created.
        fragment.setStyle(style, theme);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();

        View view = inflater.inflate(R.layout.dialog_information, container);

        // Initializing view from dialog_information.xml
        TextView header = view.findViewById(R.id.textHeader);
        TextView description = view.findViewById(R.id.textBody);

        // Initializing Button
        okButton = view.findViewById(R.id.buttonAcceptInfo);
        okButton.setOnClickListener(acceptButtonClick);

        // Arguments exist only when the fragment is built through newInstance; otherwise
        // getArguments returns null.
        header.setText(bundle.getString(KEY_TITLE));

        setHtmlText(description, bundle.getString(KEY_DESCRIPTION));

        ConstraintLayout outerLayout = view.findViewById(R.id.outerLayout);
        // Taps on the outer layout trigger the same store link as the button.
        outerLayout.setOnClickListener(acceptButtonClick);

        // This must run before the dialog's content view is set. DialogFragment sets that view
        // only after onCreateView returns, so the call works here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets the dialog window background color.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.colorBackgroundDialog))
        );

        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme;

        setStyle(style, theme);

        return view;
    }

    @SuppressWarnings("deprecation")
    private void setHtmlText(TextView view, String htmlText){
        // From API 24 the flags overload is used with legacy mode. Older versions only have the
        // one-argument form, hence the deprecation suppression.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            view.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(htmlText));
        }
    }
}
