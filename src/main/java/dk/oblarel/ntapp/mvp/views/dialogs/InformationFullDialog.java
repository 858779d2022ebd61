/*
 * Shows a full-screen information dialog whose title and body are both rendered from HTML with
 * working links; only the close image dismisses it. newInstance stores the texts in the arguments,
 * and onCreateView passes each through setTextViewHTML. That method swaps every URLSpan for a
 * ClickableSpan built by makeLinkClickable, which opens the link with ACTION_VIEW.
 * LinkMovementMethod is set on each text view so that taps reach those spans.
 */
package dk.oblarel.ntapp.mvp.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dk.oblarel.ntapp.R;

public class InformationFullDialog extends DialogFragment {

    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_DESCRIPTION = "DESCRIPTION";

    // LISTENERS

    View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    // CONSTRUCTOR

    public static InformationFullDialog newInstance(String title, String description){

        // The arguments keep both strings across fragment recreation; onCreateView reads them
        // under the same keys.
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);

        InformationFullDialog fragment = new InformationFullDialog();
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

        Bundle bundle = this.getArguments();

        View view = inflater.inflate(R.layout.dialog_information_fullscreen, container);

        // Initializing view from dialog_information_fullscreen
        TextView header = view.findViewById(R.id.textHeader);
        TextView description = view.findViewById(R.id.textBody);
        ImageView closeButton = view.findViewById(R.id.buttonClose);

        // The close image is the only view wired to dismiss; this dialog has no outer-layout tap
        // handler.
        closeButton.setOnClickListener(acceptButtonClick);

        String headerString = bundle.getString(KEY_TITLE);
        String descriptionString = bundle.getString(KEY_DESCRIPTION);

        // The header is parsed as HTML too, so links in it become tappable like those in the body.
        setTextViewHTML(header, headerString);
        setTextViewHTML(description, descriptionString);

        // Done before the content is set, which DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme;

        setStyle(style, theme);

        return view;
    }

    private void setTextViewHTML(TextView text, String html){
        // Parsing turns anchor tags into URLSpans, and the builder copy makes the text mutable so
        // spans can be swapped. Example: '<a href="x">here</a>' yields the text 'here' with one
        // URLSpan from index 0 to 4.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls){
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without a movement method, ClickableSpans in a TextView do not receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Start, end and flags are read before the swap, so the new span covers exactly the same
        // characters with the same edge behaviour.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The tap opens the link's own href.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Each link opens its own address
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String url = span.getURL();

                intent.setData(Uri.parse(url));

                startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the original URLSpan leaves the new ClickableSpan as the only handler for that
        // text.
        strBuilder.removeSpan(span);
    }
}
