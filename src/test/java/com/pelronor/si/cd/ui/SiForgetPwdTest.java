/*
 * Builds SiForgetPwd, finds its views by position, checks the title bar's size, colour and texts
 * and part of the statement, then checks that back finishes the activity.
 */
package com.pelronor.si.cd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelronor.si.cd.util.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiForgetPwdTest {

    @Test
    public void opensWithTitleAndStatementAndBackCloses() {
        SiForgetPwd activity = Robolectric.buildActivity(SiForgetPwd.class).setup().get();
        // Views are found by child index, so reordering the layout breaks these casts.
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup titleBar = (ViewGroup) column.getChildAt(0);
        Button back = (Button) titleBar.getChildAt(0);
        TextView statement = (TextView) ((ViewGroup) ((ViewGroup) column.getChildAt(1)).getChildAt(0)).getChildAt(0);

        // The expected height comes from the same dp-to-pixel conversion, so it holds at any test
        // density.
        assertEquals(DisplayUtil.dpToPx(activity, 48), titleBar.getLayoutParams().height);
        assertEquals(Color.parseColor("#003f98"), ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals("找回密码", ((TextView) titleBar.getChildAt(1)).getText().toString());
        assertEquals("返回", back.getText().toString());
        // contains checks only this phrase, not the whole statement.
        assertTrue(statement.getText().toString().contains("申请重置查询密码"));

        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
