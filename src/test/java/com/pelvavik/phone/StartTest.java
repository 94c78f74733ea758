package com.pelvavik.phone;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guideOnFirstStartThenAuthorize() {
        Host host = new Host();
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeActivity_);
        ViewPager pager = welcome.findViewById(R.id.vp_welcom);
        View entry = welcome.findViewById(R.id.btn_entry);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, entry.getVisibility());
        pager.setCurrentItem(1);
        host.settle();
        assertEquals(View.VISIBLE, entry.getVisibility());
        host.click("btn_entry");
        assertTrue(host.top() instanceof AuthorizeAndLoginActivity_);
        assertTrue(welcome.isFinishing());

        Host second = new Host();
        second.launch();
        assertTrue(second.top() instanceof AuthorizeAndLoginActivity_);
        assertEquals(1, second.stack.size());
    }
}
