/*
 * Builds the help and about screen once, when the activity is created. It sets a layout, then
 * appends a fixed series of single-cell table rows to a container found in that layout, one row
 * per heading or detail line. Each row's text comes from string resources, except the version
 * line, which takes its value from Utils.getAppVersionName at runtime. Headings and detail lines
 * share one color and side padding but differ in text size and top padding, set by the constants
 * below.
 */
package com.velvalia.teleblocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvalia.utils.Utils;

public class HelpActivity extends Activity {

	/**
	 * Extra top gap in pixels, used only on the two heading rows so each section starts apart from
	 * the detail line above it.
	 */
	private final int LABLE_PADDING_TOP = 10;
	/**
	 * Side padding in pixels, shared by every row; detail rows have zero top and bottom padding,
	 * so their lines stack tightly.
	 */
	private final int DEFAULT_PADDING_LEFT = 5;
	private final int DEFAULT_PADDING_TOP = 0;
	private final int DEFAULT_PADDING_RIGHT = 5;
	private final int DEFAULT_PADDING_BOTTOM = 0;

	private final float NAME_TEXT_SIZE = 20f;
	private final float CONTENT_TEXT_SIZE = 15f;
	private final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Opaque white in ARGB: the alpha byte is 0xFF, and red, green and blue are all 0xFF.
	 */
	private final int FONT_COLOR = 0xFFFFFFFF;

	/**
	 * Set in onCreate from the layout; every row is appended to it.
	 */
	private LinearLayout mHelpContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.help_about);

		// 设置标题字体颜色
		TextView titleTextView = (TextView) findViewById(R.id.id_about_title_name);
		// The title is recolored only if the layout contains it; the container lookup below has no
		// such check, so the layout must supply that view.
		if (null != titleTextView) {
			titleTextView.setTextColor(FONT_COLOR);
		}

		// Read once before the rows are built, then appended after the version label.
		String strVersion = Utils.getAppVersionName(this);

		// 获取容器
		mHelpContainer = (LinearLayout) findViewById(R.id.id_about_view);

		// 添加引言标签
		TableRow tableRowLableIntroduction = new TableRow(mHelpContainer.getContext());
		// The TextView uses the row's context, which is the container's context, so it picks up
		// the same theme.
		TextView lableIntroductionView = new TextView(tableRowLableIntroduction.getContext());
		lableIntroductionView.setText(getString(R.string.lable_introduction));
		lableIntroductionView.setTextColor(FONT_COLOR);
		lableIntroductionView.setTextSize(NAME_TEXT_SIZE);
		lableIntroductionView.setGravity(Gravity.LEFT);
		lableIntroductionView.setPadding(DEFAULT_PADDING_LEFT, LABLE_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowLableIntroduction.addView(lableIntroductionView);
		// Rows become children in call order, so the order of these blocks is the display order.
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it is accepted here; the
		// width fills the container and the height wraps the text.
		mHelpContainer.addView(tableRowLableIntroduction, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加引言内容
		TableRow tableRowContentIntroduction = new TableRow(mHelpContainer.getContext());
		TextView contentIntroductionView = new TextView(tableRowContentIntroduction.getContext());
		contentIntroductionView.setText(getString(R.string.content_introduction));
		contentIntroductionView.setTextColor(FONT_COLOR);
		// Detail rows use the smaller size and no top padding, so they sit directly under their
		// heading.
		contentIntroductionView.setTextSize(CONTENT_TEXT_SIZE);
		contentIntroductionView.setGravity(Gravity.LEFT);
		contentIntroductionView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowContentIntroduction.addView(contentIntroductionView);
		mHelpContainer.addView(tableRowContentIntroduction, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加关于我们标签
		TableRow tableRowLableAboutUs = new TableRow(mHelpContainer.getContext());
		TextView lableAboutUsView = new TextView(tableRowLableAboutUs.getContext());
		lableAboutUsView.setText(getString(R.string.lable_about_us));
		lableAboutUsView.setTextColor(FONT_COLOR);
		lableAboutUsView.setTextSize(NAME_TEXT_SIZE);
		lableAboutUsView.setGravity(Gravity.LEFT);
		// The second heading gets the same extra top padding as the first, which opens the next
		// section.
		lableAboutUsView.setPadding(DEFAULT_PADDING_LEFT, LABLE_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowLableAboutUs.addView(lableAboutUsView);
		mHelpContainer.addView(tableRowLableAboutUs, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加产品名称内容
		TableRow tableRowModelName = new TableRow(mHelpContainer.getContext());
		TextView modelNameView = new TextView(tableRowModelName.getContext());
		// Label and value are joined by plain concatenation with no separator added, so any colon
		// or space must be part of the label resource.
		modelNameView.setText(getString(R.string.lable_model_name) + getString(R.string.content_model_name));
		modelNameView.setTextColor(FONT_COLOR);
		modelNameView.setTextSize(CONTENT_TEXT_SIZE);
		modelNameView.setGravity(Gravity.LEFT);
		modelNameView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowModelName.addView(modelNameView);
		mHelpContainer.addView(tableRowModelName, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加版本号
		TableRow tableRowVersion = new TableRow(mHelpContainer.getContext());
		TextView versionView = new TextView(tableRowVersion.getContext());
		// This is the only row whose value is not a resource: the label is followed by the version
		// name read earlier.
		versionView.setText(getString(R.string.lable_version) + strVersion);
		versionView.setTextColor(FONT_COLOR);
		versionView.setTextSize(CONTENT_TEXT_SIZE);
		versionView.setGravity(Gravity.LEFT);
		versionView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowVersion.addView(versionView);
		mHelpContainer.addView(tableRowVersion, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加公司名称
		TableRow tableRowCompanyName = new TableRow(mHelpContainer.getContext());
		TextView companyNameView = new TextView(tableRowCompanyName.getContext());
		companyNameView.setText(getString(R.string.lable_company_name) + getString(R.string.content_company_name));
		companyNameView.setTextColor(FONT_COLOR);
		companyNameView.setTextSize(CONTENT_TEXT_SIZE);
		companyNameView.setGravity(Gravity.LEFT);
		companyNameView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowCompanyName.addView(companyNameView);
		mHelpContainer.addView(tableRowCompanyName, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加公司网址
		TableRow tableRowCompanyNet = new TableRow(mHelpContainer.getContext());
		TextView companyNetView = new TextView(tableRowCompanyNet.getContext());
		companyNetView.setText(getString(R.string.lable_company_net) + getString(R.string.content_company_net));
		companyNetView.setTextColor(FONT_COLOR);
		companyNetView.setTextSize(CONTENT_TEXT_SIZE);
		companyNetView.setGravity(Gravity.LEFT);
		companyNetView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowCompanyNet.addView(companyNetView);
		mHelpContainer.addView(tableRowCompanyNet, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));

		// 添加邮箱地址
		TableRow tableRowEmailAddress = new TableRow(mHelpContainer.getContext());
		TextView emailAddressView = new TextView(tableRowEmailAddress.getContext());
		emailAddressView.setText(getString(R.string.lable_email_address) + getString(R.string.content_email_address));
		emailAddressView.setTextColor(FONT_COLOR);
		emailAddressView.setTextSize(CONTENT_TEXT_SIZE);
		emailAddressView.setGravity(Gravity.LEFT);
		emailAddressView.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, DEFAULT_PADDING_RIGHT,
				DEFAULT_PADDING_BOTTOM);
		tableRowEmailAddress.addView(emailAddressView);
		// This is the last row. A new line needs a copy of one of these blocks placed where it
		// should appear, because position follows call order.
		mHelpContainer.addView(tableRowEmailAddress, new TableLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
	}

	@Override
	protected void onResume() {
		// Nothing is rebuilt here; the rows added in onCreate stay in the container.
		super.onResume();
	}

}
