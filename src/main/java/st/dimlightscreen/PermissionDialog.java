/*
 * Dialog fragment that asks the user about permissions and hands the answer to the activity it is
 * attached to. The host must implement PermissionResultListener, since onAttach casts it without a
 * check. Either button dismisses the dialog and passes that button's text as the answer.
 */
package st.dimlightscreen;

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

public class PermissionDialog extends DialogFragment{
    private PermissionResultListener listener;
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Older platforms call this Activity overload; both overloads set the same listener.
        listener = (PermissionResultListener) activity;
    }
    
    // For API 23+
    
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        listener = (PermissionResultListener) context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The title is removed both through the style and through the window feature, which has to
        // be requested before content is set.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getDialog() != null){
            getDialog().getWindow()
                    .requestFeature(Window.FEATURE_NO_TITLE);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        dialog.getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        
        View view = inflater.inflate(R.layout.fragment_ask_permission, null);
        
        // Only touches outside the dialog are blocked; the two buttons give the answer.
        getDialog().setCanceledOnTouchOutside(false);
        Button btn = view.findViewById(R.id.no);
        btn.setOnClickListener(clickListener);
        btn = view.findViewById(R.id.yes);
        btn.setOnClickListener(clickListener);
        return view;
    }
    
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            dismiss();
            
            // The button's label becomes the answer, so the host compares it with "later".
            TextView selectedTextView = (TextView) view;
            String answer = selectedTextView.getText().toString();
            listener.onPermissionResult(answer);
        }
    };
    
    public interface PermissionResultListener{
        void onPermissionResult(String answer);
    }
}
