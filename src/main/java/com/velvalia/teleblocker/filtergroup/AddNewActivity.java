/*
 * Creates or edits one rule row, driven by intent extras: keyRule picks the rule table,
 * addNewEvent the rule kind (0 number, 1 keyword, 2 location), dbEvent new (0) or edit (1), and
 * UpdateId and showContent the row being edited. onCreate sets up the title, the help text and,
 * for numbers, a digits-and-comma key filter. onClick then writes to the database and always
 * finishes. Number input is split on commas, and each part is stored with its contact name.
 * Editing a number deletes the old row and inserts new ones, while keyword and location edits
 * update the row in place.
 */
package com.velvalia.teleblocker.filtergroup;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalia.teleblocker.ContactsControl;
import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

/**
 * 添加过滤规则，可以为电话或短信添加关键字或地点过滤规则，当前页面处理所有过滤规则添加。
 * <p/>
 * 用规则类型(keyRule)和添加事件(addNewEvent)来判断是电话还是短信增加哪一项的规则
 */
public class AddNewActivity extends Activity implements View.OnClickListener {

	private final String TAG = "AddNewActivity";

	private TextView mTitleTextView;
	private int mRuleType;
	private int mAddNewEvent;
	private int mDBEvent;
	private String mShowContent;
	/**
	 * Id of the rule row being edited; -1 when the extra is absent.
	 */
	private int mUpdateId;

	/**
	 * 保存当前类的引用
	 */
	private Context mContext;

	private TextView mLabelIntroduce;
	private EditText mEditContent;
	private Button mBtnConfirm;

	private ContactsControl mContactsControl;

	/**
	 * 最大可输入行数是5行
	 */
	private final int MAX_LINE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_group_add_new);

		mContext = this;

		mContactsControl = new ContactsControl(mContext);

		mUpdateId = getIntent().getIntExtra("UpdateId", -1);
		mShowContent = getIntent().getStringExtra("showContent");
		mRuleType = getIntent().getIntExtra("keyRule", -1);// 规则类型
		System.out.println(mRuleType);
		mAddNewEvent = getIntent().getIntExtra("addNewEvent", -1);// 添加事件：0 号码，1 关键字，2 归属地
		mDBEvent = getIntent().getIntExtra("dbEvent", -1);// 判断是新建(0)还是编辑(1)
		// intent 数据传递有问题
		if (mRuleType < 0 || mAddNewEvent < 0 || mDBEvent < 0) {
			// finish does not stop onCreate, so the setup below still runs; the system then goes
			// straight to onDestroy without showing the screen.
			finish();
		}

		mLabelIntroduce = (TextView) findViewById(R.id.id_filter_group_add_label_help);
		mEditContent = (EditText) findViewById(R.id.id_filter_group_add_edit_content);
		mTitleTextView = (TextView) findViewById(R.id.id_filter_group_add_title);

		if (0 == mAddNewEvent) {
			mTitleTextView
					.setText(getString(R.string.filter_group_str_add_title_phone));
			mLabelIntroduce
					.setText(R.string.filter_group_str_add_num_introduction);
			// Number mode accepts only digits and ',' so several numbers can be entered at once;
			// getContent also maps the full-width comma to ','.
			mEditContent.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0', ',' };
				}
			});
		} else if (1 == mAddNewEvent) {
			mTitleTextView
					.setText(getString(R.string.filter_group_str_add_title_key_words));
			mLabelIntroduce
					.setText(R.string.filter_group_str_add_key_word_introduction);
		} else if (2 == mAddNewEvent) {
			mTitleTextView
					.setText(getString(R.string.filter_group_str_add_title_location));
			mLabelIntroduce
					.setText(R.string.filter_group_str_add_location_introduction);
		}

		// Edit mode pre-fills the stored text and places the cursor at its end; showContent must
		// be non-null here, or length() throws.
		if (1 == mDBEvent) {
			mEditContent.setText(mShowContent);
			mEditContent.setSelection(mShowContent.length());
		}

		mBtnConfirm = (Button) findViewById(R.id.id_filter_group_add_btn_confirm);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Split once up front, although only the number branches use the parts.
		String[] contents = getContent();
		if (mDBEvent == 1) {
			if (0 == mAddNewEvent) {
				updateNum(contents, 0);
			} else if (1 == mAddNewEvent) {
				// Keywords and locations are stored as the whole trimmed text, with no comma
				// splitting; empty text writes nothing, but the screen still closes.
				String content = mEditContent.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					DatabaseTools.updateRule(mContext, mRuleType, mUpdateId,
							1, content, "");
				}
			} else if (2 == mAddNewEvent) {
				String content = mEditContent.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					DatabaseTools.updateRule(mContext, mRuleType, mUpdateId,
							2, content, "");
				}
			}
		} else if (mDBEvent == 0) {
			if (0 == mAddNewEvent) {

				insertNum(contents, 0);

			} else if (1 == mAddNewEvent) {
				String content = mEditContent.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					DatabaseTools.insertRule(mContext, mRuleType, 1, content,
							"");
				}
			} else if (2 == mAddNewEvent) {
				String content = mEditContent.getText().toString().trim();
				if (content != null && !"".equals(content)) {
					DatabaseTools.insertRule(mContext, mRuleType, 2, content,
							"");
				}
			}
		}

		finish();
	}

	/**
	 * The delete runs first, so editing one number into "111,222" leaves two new rows with new ids
	 * in place of the old one.
	 */
	private void updateNum(final String[] contents, final int type) {
		deleteData(mUpdateId);
		insertNum(contents, type);
	}

	private void insertNum(final String[] contents, final int type) {
		// 插入数据
		for (int i = 0; i < contents.length; i++) {
			// Empty parts are skipped, e.g. "111,,222" splits to "111", "", "222" and inserts two
			// rules.
			if (contents[i] != null && !"".equals(contents[i])) {
				// 获取电话号码对应的联系人姓名
				String name = getContactName(contents[i]);

				DatabaseTools.insertRule(mContext, mRuleType, type, contents[i],
						name);
			}
		}
	}

	/**
	 * 获取电话号码对应的联系人名称
	 * 
	 * @param number
	 *            电话号码
	 * @return 联系人名称
	 */
	private String getContactName(String number) {
		String name = "";
		// Returns the first matching contact's name, or "" when the cursor is null or empty;
		// getColumnIndexOrThrow throws if the column is missing.
		final Cursor cursor = mContactsControl.getContactsByNumber(number);
		if (cursor != null && cursor.moveToNext()) {
			name = cursor.getString(cursor
					.getColumnIndexOrThrow(mContactsControl.COLUMN_NAME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}

	/**
	 * 获取输入文本框内中的内容
	 * 
	 * @return 输入文本框内中的内容
	 */
	private String[] getContent() {
		// Only the whole text is trimmed, e.g. " 111， 222" becomes "111", " 222", with the inner
		// space kept in the second part.
		return mEditContent.getText().toString().trim()
				.replace("，", ",").split(",");
	}

	/**
	 * 删除数据库中的一条数据
	 * 
	 * @param id
	 *            要删除的数据在数据库中的ID
	 */
	private void deleteData(final int id) {
		// Opens its own helper and closes its database after deleting the row whose column 0
		// equals id.
		DatabaseHelper mDBHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String table = DatabaseHelper.RULE_TABLE_NAME[mRuleType];
		String selection = DatabaseHelper.RULE_COLUMN_NAME[0] + "=" + id;
		db.delete(table, selection, null);
		db.close();
	}

}
