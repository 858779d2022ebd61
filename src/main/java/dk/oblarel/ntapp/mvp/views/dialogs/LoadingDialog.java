/*
 * Shows a title-less loading indicator as a dialog that can be made non-cancellable. newInstance
 * stores the flag both in the arguments and on the fragment. When the flag is false, onCreateView
 * also calls prepareCancellable to block back presses and outside taps on the dialog itself.
 */
package dk.oblarel.ntapp.mvp.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import dk.oblarel.ntapp.R;

import timber.log.Timber;

public class LoadingDialog extends DialogFragment {

    private static final String ARGUMENT_IS_CANCELLABLE = "ARGUMENT_IS_CANCELLABLE";


    // CONSTRUCTOR

    public static LoadingDialog newInstance(boolean isCancellable){

        LoadingDialog fragment = new LoadingDialog();

        fragment.setStyle(R.style.AppTheme_Dialog, R.style.AppTheme);

        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_CANCELLABLE, isCancellable);

        fragment.setArguments(args);
        // The fragment-level flag is applied to the dialog when the dialog is created and controls
        // back-press cancelling.
        fragment.setCancelable(isCancellable);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        return super.onCreateDialog(savedInstanceState);
    }

    private void prepareCancellable(){

        try {
            // Any failure reading the argument or reaching the dialog is logged and ignored, which
            // leaves the dialog's default cancel behaviour.
            boolean isCancellable = this.getArguments().getBoolean(ARGUMENT_IS_CANCELLABLE);

            // A true flag changes nothing here, so the dialog stays cancellable by back presses
            // and outside taps.
            if (!isCancellable){
                getDialog().setCancelable(false);
                getDialog().setCanceledOnTouchOutside(false);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_loading, container);

        // Runs in onCreateView because the dialog already exists at this point, so getDialog
        // returns it.
        prepareCancellable();

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme;

        setStyle(style, theme);

        return view;
    }


}
