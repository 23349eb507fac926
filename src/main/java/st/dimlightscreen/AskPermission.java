/*
 * Shows a dialog without a title, holding two buttons from a layout. Tapping either button closes
 * the dialog and passes that button's label text to the hosting activity through
 * FragmentDialogComm. Both onAttach overloads store the host as the callback, so the host must
 * implement the interface.
 */
package st.dimlightscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import st.dimnightmode.R;

@SuppressWarnings("deprecation")
public class AskPermission extends DialogFragment {

    private FragmentDialogComm comm;

    public interface  FragmentDialogComm{
        void FragmentDialogCommF(String text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // FragmentDialogComm.
        this.comm=(FragmentDialogComm) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.comm=(FragmentDialogComm) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here because the dialog is built in this method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sis)
    {
        @SuppressLint("InflateParams") View v=inf.inflate(R.layout.fragment_ask_permission, null);
        // A tap outside the dialog does not close it, so the user has to choose one of the two
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);


        Button b=v.findViewById(R.id.no);
        b.setOnClickListener(onClickListener);
        Button b2=v.findViewById(R.id.yes);
        b2.setOnClickListener(onClickListener);
        return v;
    }

    public View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            TextView v=(TextView)view;
            // The host gets the button's visible label, not its id, so it must compare against the
            // layout's button texts.
            String text=v.getText().toString();
            comm.FragmentDialogCommF(text);
        }
    };
}
