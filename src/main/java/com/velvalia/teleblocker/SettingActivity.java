/*
 * Shows two radio groups, one for calls and one for messages, and saves each choice to the private
 * preferences file that TeleBlockerService reads whenever a call rings or a message arrives. The
 * saved value is the checked button's view id itself. The service compares it against those same
 * R.id constants, so renaming or removing a button id changes what an already saved value means.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.TeleBlockerConstants.KEY_MESSAGE_SET;
import static com.velvalia.teleblocker.TeleBlockerConstants.KEY_PHONE_SET;
import static com.velvalia.teleblocker.TeleBlockerConstants.SHARED_DATA_NAME;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

public class SettingActivity extends Activity
{
    private final String TAG = "MenuAddActivity";

    private SharedPreferences mSharedData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_view);
        setTitle(R.string.setting_activity_title);

        // Must use the same file name as the service, otherwise the service would never see these
        // choices.
        mSharedData = getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE);
        
        // With no saved value, the "none" button is checked, which the service treats as filtering
        // by the enabled lists only.
        int phoneSetting = mSharedData.getInt(KEY_PHONE_SET, R.id.id_phone_setting_radio_none);
        int messageSetting = mSharedData.getInt(KEY_MESSAGE_SET, R.id.id_message_setting_radio_none);

        RadioGroup phoneSettingView = (RadioGroup) findViewById(R.id.id_phone_setting_radio_group);
        // The saved choice is restored before the listener is attached, so restoring it does not
        // trigger a write.
        phoneSettingView.check(phoneSetting);
        phoneSettingView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each change is committed at once, and the service re-reads the key on every
                // call, so no restart is needed.
                mSharedData.edit().putInt(KEY_PHONE_SET, checkedId).commit();
            }
        });

        RadioGroup messageSettingView = (RadioGroup) findViewById(R.id.id_message_setting_radio_group);
        messageSettingView.check(messageSetting);
        messageSettingView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                mSharedData.edit().putInt(KEY_MESSAGE_SET, checkedId).commit();

            }
        });
    }
}
