package mcx.mcxleap;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("ALL")
public class CustomToast {

    public void showToast(Context context, View view, String msg) {

        //create layout inflater
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //root layout for the toast
        View toastView = layoutInflater.inflate(R.layout.custom_toast, (ViewGroup) view.findViewById(R.id.toast_root));

        //set error text Text View
        TextView error_text = toastView.findViewById(R.id.toast_error);
        error_text.setText(msg);

        //create Toast
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);

        //show Toast
        toast.show();
    }

    public void showToast(Context context, String msg) {

        //create layout inflater
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //root layout for the toast
        View toastView = layoutInflater.inflate(R.layout.custom_toast, (ViewGroup) ((Activity)context).findViewById(R.id.toast_root));

        //set error text Text View
        TextView error_text = toastView.findViewById(R.id.toast_error);
        error_text.setText(msg);

        //create Toast
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);

        //show Toast
        toast.show();
    }
}
