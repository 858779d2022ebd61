/*
 * Shows an information dialog with a title and an HTML-formatted body, which closes when the user
 * taps either its button or its outer layout. newInstance stores both texts in the fragment
 * arguments and sets the app dialog style. onCreateView inflates the information layout, fills it
 * from those arguments, removes the title bar and sets the window background color.
 */
package dk.oblarel.ntapp.mvp.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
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

public class InformationDialog extends DialogFragment {

    /**
     * Argument keys; newInstance writes and onCreateView reads under these same names.
     */
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_DESCRIPTION = "DESCRIPTION";

    private Button okButton;

    // LISTENERS

    View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Used for both the button and the outer layout, so either tap dismisses the dialog.
            dismiss();
        }
    };

    // CONSTRUCTOR


    public static InformationDialog newInstance(String title, String description){

        // The texts travel in the arguments bundle, so they are restored when the framework
        // recreates the fragment.
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);

        InformationDialog fragment = new InformationDialog();
        fragment.setArguments(args);

        int style = R.style.AppTheme_Dialog;
        int theme = R.style.AppTheme;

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

        // Null unless the fragment was made by newInstance, and the getString calls below depend
        // on it.
        Bundle bundle = this.getArguments();

        View view = inflater.inflate(R.layout.dialog_information, container);

        // Initializing view from dialog_information.xml
        TextView header = view.findViewById(R.id.textHeader);
        TextView description = view.findViewById(R.id.textBody);

        // Initializing Button
        okButton = view.findViewById(R.id.buttonAcceptInfo);
        okButton.setOnClickListener(acceptButtonClick);

        header.setText(bundle.getString(KEY_TITLE));

        // The body goes through HTML parsing, so tags in the description are rendered rather than
        // shown. The header is set as plain text.
        setHtmlText(description, bundle.getString(KEY_DESCRIPTION));

        ConstraintLayout outerLayout = view.findViewById(R.id.outerLayout);
        outerLayout.setOnClickListener(acceptButtonClick);

        // Must happen before the dialog content is set, which DialogFragment does only after
        // onCreateView returns.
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
        // Chooses the flags overload on API 24 and later, and the deprecated one-argument form
        // below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            view.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(htmlText));
        }
    }
}
