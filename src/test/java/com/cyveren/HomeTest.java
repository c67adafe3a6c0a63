package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyveren.easyrecipe.R;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void startShowsThreeTabsEachWithItsFragment() throws Exception {
        start();
        assertEquals("首页", ((TextView) find(R.id.tab_home)).getText());
        assertFalse(tab(0).isHidden());
        assertTrue(tab(1).isHidden() && tab(2).isHidden());
        find(R.id.tab_favor).performClick();
        idle();
        assertTrue(tab(0).isHidden() && tab(2).isHidden());
        assertFalse(tab(1).isHidden());
    }
}
