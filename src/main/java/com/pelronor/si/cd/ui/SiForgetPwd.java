/*
 * Builds a password-recovery screen entirely in code. A vertical column holds a 48dp blue title
 * bar, with a back button and a centered title, and under it a scroll view whose padded body shows
 * how to reset the query password in person. One helper creates the 16sp dark-gray text view used
 * for each tip. onCreate assembles the tree from the top down, and it creates bodyLayout first
 * because the scroll view wraps it and the statement is added to it.
 */
package com.pelronor.si.cd.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelronor.si.cd.util.DisplayUtil;

public class SiForgetPwd extends Activity {
	/**
	 * Created in onCreate before any use; holds the horizontally padded content inside the scroll
	 * view.
	 */
	private LinearLayout bodyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws when the feature is requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bodyLayout = createPaddedLayout();
		LinearLayout contentLayout = createColumnLayout();
		setContentView(contentLayout);
		contentLayout.addView(createTitleBar());
		ScrollView scroll = new ScrollView(getApplicationContext());
		// Full width with wrapped height; added after the title bar, so it sits below it in the
		// column.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scroll.setLayoutParams(params);
		scroll.addView(bodyLayout);
		contentLayout.addView(scroll);
		View statementView = createStatementView();
		bodyLayout.addView(statementView);
	}

	private LinearLayout createPaddedLayout() {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16dp is converted to pixels for the screen density; padding is left and right only, so
		// each tip's top margin supplies the vertical spacing.
		int padding = DisplayUtil.dpToPx(getApplicationContext(), 16.0F);
		layout.setPadding(padding, 0, padding, 0);
		layout.setLayoutParams(params);
		return layout;
	}

	private LinearLayout createColumnLayout() {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		return layout;
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getApplicationContext(), 48.0F));
		int titleBarBgColor = Color.parseColor("#003f98");
		layout.setBackgroundColor(titleBarBgColor);
		layout.setLayoutParams(params);

		Button btnReturn = new Button(getApplicationContext());
	    // The button is added first and the title then spans the whole bar with centered text; the
	    // TextView is not clickable, so touches over the button still reach it.
	    RelativeLayout.LayoutParams titleBarBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	    btnReturn.setLayoutParams(titleBarBtnParams);
	    btnReturn.setTextColor(Color.WHITE);
	    btnReturn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
	    btnReturn.setText("返回");
	    // A null background removes the default button frame so the white text sits on the bar
	    // color, and the 80dp minimum keeps the short label wide enough to tap.
	    btnReturn.setBackgroundDrawable(null);
	    btnReturn.setMinWidth(DisplayUtil.dpToPx(getApplicationContext(), 80.0F));
	    btnReturn.setOnClickListener(new BackClickListener(this));
	    layout.addView(btnReturn);
	    
	    TextView title = new TextView(getApplicationContext());
	    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    title.setLayoutParams(titleParams);
	    title.setGravity(Gravity.CENTER);
	    title.setTextColor(Color.WHITE);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
	    title.setText("找回密码");
	    layout.addView(title);
	    return layout;
	}
     private TextView createTipTextView(){
    	TextView contentView = new TextView(getApplicationContext());
 	    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 	    contentView.setLayoutParams(contentParams);
 	    contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
 	    contentView.setTextColor(Color.parseColor("#333333"));
 	    // The margin is changed on the params object after it was first set, and the second
 	    // setLayoutParams call applies it, giving each tip a 10dp gap above.
 	    contentParams.topMargin=DisplayUtil.dpToPx(getApplicationContext(), 10.0F);
 	    contentView.setLayoutParams(contentParams);
 	    return contentView;
     }
	private View createStatementView() {
		TextView statement = createTipTextView();
		// The two leading full-width spaces indent the first line like a paragraph.
		statement.setText("　　本人持社保卡、身份证（户口本）原件到成都市任意社保经办机构申请重置查询密码");

		return statement;
	}
 
	/**
	 * Returns a full-width horizontal row containing the SMS instruction tip.
	 */
	private View createSmsHintRow(){
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);
		TextView smsContent = createTipTextView();
		smsContent.setText("2、编辑短信SK加社保卡编码和身份证后八位,发送到10600000(如：SK01234567812345678) (通道费：1元/条)");
		TextView smsHintPrefix = createTipTextView();
		smsHintPrefix.setText("10600000");
		TextView smsHintSuffix = createTipTextView();
		smsHintSuffix.setText("(如：SK01234567812345678) (通道费：1元/条");
		layout.addView(smsContent);
		return layout;
	}
	
	/**
	 * Returns a full-width horizontal row with a single tip giving the phone query instruction.
	 */
	private View createPhoneQueryRow(){
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);
		TextView smsContent = createTipTextView();
		smsContent.setText("3、可拨打咨询电话：000-00000000 进行查询");
		
		layout.addView(smsContent);
		
		return layout;
	}
}
