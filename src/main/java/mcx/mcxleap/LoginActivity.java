/*
 * Decides at launch whether to show the login flow or go straight to the home screen. If the
 * "user-details" preferences hold a "mobile" value, it opens HomeActivity and closes itself
 * without any layout. Otherwise it shows the login layout and places LoginFragment in its
 * container. The static fragment manager set on that branch is later used by the back handler and
 * by the login-fragment swap.
 */
package mcx.mcxleap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import mcx.mcxleap.home.HomeActivity;

public class LoginActivity extends AppCompatActivity{


    /**
     * Static, and assigned only on the no-cached-user branch of onCreate; replaceLoginFragment and
     * onBackPressed use it.
     */
    private static FragmentManager fragmentmanager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lay the content out behind the status bar on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }




        // LoginFragment writes "mobile" after a successful login, so a non-null value marks a
        // logged-in user.
        SharedPreferences sharedPreferences= getSharedPreferences("user-details", Context.MODE_PRIVATE);
        String phonenumber = sharedPreferences.getString("mobile",null);
        if(phonenumber!=null){
            Log.d("LoginActivity","Cached Data found");
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            // Finishing here removes the login screen from the back stack, so back from home
            // leaves the app.
            finish();
        }
        else{
            changeStatusbaColor();
            setContentView(R.layout.activity_login);

            fragmentmanager = getSupportFragmentManager();
            // On recreation the fragment manager restores the shown fragment itself; replacing it
            // again would reset the screen to login.
            if (savedInstanceState == null) {

                fragmentmanager.beginTransaction()
                        .replace(R.id.layoutContainer,
                                new LoginFragment(),
                                "Login Fragment").commit();
            }
        }


    }

    private void changeStatusbaColor() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    // Replace Login Fragment with animation
    protected void replaceLoginFragment() {
        fragmentmanager
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_enter, R.anim.top_out)
                .replace(R.id.layoutContainer, new LoginFragment(),
                        "Login Fragment").commit();
    }

    @Override
    public void onBackPressed() {

        // These tags match the ones LoginFragment uses when it opens the sign-up and
        // forgot-password screens.
        Fragment signup = fragmentmanager
                .findFragmentByTag("Signup");
        Fragment forgetPassword = fragmentmanager
                .findFragmentByTag("ForgetPassword");

        if (signup != null)
            replaceLoginFragment();
        else if (forgetPassword != null)
            replaceLoginFragment();
        else
            finish();
    }
}
