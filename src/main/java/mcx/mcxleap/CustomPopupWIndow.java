/*
 * Shows the otp_layout view as a focusable popup centred over the window of the given view. All of
 * it happens in the constructor, so creating an instance is what displays the popup.
 */
package mcx.mcxleap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Random;

public class CustomPopupWIndow {

    /**
     * mContext must be an Activity, because the parent view for inflate is looked up through a
     * cast to Activity.
     */
    public CustomPopupWIndow(Context mContext,View view) {

        //dynamic integer
        int min = 100000;
        int max = 900000;

        Random random = new Random();
        // nextInt(900000) gives 0 to 899999, so the sum runs from 100000 to 999999 and always has
        // six digits; the number is only logged here.
        int sixDigit = random.nextInt(max) + min;

        Log.d("Six digit random number","onCreateView: "+sixDigit);

        String otp = String.valueOf(sixDigit);

        //create a layout inflator and inflate the layout
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //inflate the custom layout
        View popUpView = layoutInflater.inflate(R.layout.otp_layout,(ViewGroup) ((Activity)mContext).findViewById(R.id.otpLayout));

        //create pop up window


        PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);

        popupWindow.setOutsideTouchable(false);
    }
}
