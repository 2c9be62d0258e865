/*
 * Shows the baby information held by the application as four text rows in the personal page's
 * list, read once when the view is built. When none is held, the page shows its no-data message
 * instead.
 */
package com.bravano.vvportal.baby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.personal.PersonalPage;
import com.bravano.vvportal.personal.TextRowAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** The baby's information as the baby requests last returned it: name, birthday, sex, blood type. */
public class BabyInfoFragment extends PersonalPage {

    public static BabyInfoFragment newInstance() {
        return new BabyInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.baby_info);
        TextRowAdapter adapter = new TextRowAdapter();
        rv.setAdapter(adapter);
        BabyInfo baby = BaseApplication.instance.babyInfo;
        if (baby == null) {
            showEmpty(getString(R.string.no_data));
        } else {
            // The birthday is stored in milliseconds and formatted with the pattern of a string
            // resource in the device's locale.
            String birthday = new SimpleDateFormat(getString(R.string.sdf_buy_time), Locale.getDefault()).format(baby.birthday);
            // Rows run name, birthday, sex, blood type. A null name or blood type shows as empty
            // text. Sex 1 shows boy, and any other value, 0 included, shows girl.
            adapter.setRows(Arrays.asList(
                    getString(R.string.baby_name, baby.name == null ? "" : baby.name),
                    getString(R.string.baby_birthday, birthday),
                    getString(baby.sex == 1 ? R.string.baby_boy : R.string.baby_girl),
                    getString(R.string.baby_blood_type, baby.bloodType == null ? "" : baby.bloodType)));
        }
        return v;
    }
}
