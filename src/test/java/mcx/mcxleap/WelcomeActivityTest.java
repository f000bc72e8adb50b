/*
 * Robolectric tests of the intro slides: the pager holds three slides with one dot each. Next
 * moves forward until the last slide, where it shows the start text, hides skip, and on the next
 * tap opens login. Skip opens login at once. After the first walk-through, later launches go
 * straight to login.
 */
package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void nextWalksTheSlidesThenOpensLoginAndLaterLaunchesSkipThem() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.slide_pager);
        Button next = welcome.findViewById(R.id.button_next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());

        next.performClick();
        next.performClick();
        // The idle lets page-change callbacks update the button text and the skip visibility
        // before they are checked.
        TestSupport.idleFor(1);
        // Two taps from slide 0 land on index 2, the last of the three.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.nutton_skip).getVisibility());

        next.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A second launch after finishing the slides skips them and opens login.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensLoginAtOnce() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.nutton_skip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
