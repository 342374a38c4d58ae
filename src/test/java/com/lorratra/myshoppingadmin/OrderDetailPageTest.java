package com.lorratra.myshoppingadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorratra.myshoppingadmin.Activities.OrderDetailPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailPageTest {

    private OrderDetailPage open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailPage.class).putExtra("id", id);
        return Robolectric.buildActivity(OrderDetailPage.class, intent).setup().get();
    }

    @Test
    public void upArrowFinishesTheScreen() {
        OrderDetailPage page = open("101");
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }

    @Test
    public void checkboxEnablesSave() {
        OrderDetailPage page = open("101");
        CheckBox checkBox = page.findViewById(R.id.checkbox);
        Button save = page.findViewById(R.id.save);
        assertFalse(save.isEnabled());
        checkBox.setChecked(true);
        assertTrue(save.isEnabled());
        assertEquals(R.drawable.save_btn, shadowOf(save.getBackground()).getCreatedFromResId());
        checkBox.setChecked(false);
        assertFalse(save.isEnabled());
        assertEquals(R.drawable.save_btn_disable, shadowOf(save.getBackground()).getCreatedFromResId());
    }
}
