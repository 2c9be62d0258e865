package com.bravano.vvportal.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.OrgBean;

import cn.touchv.aGM4nb2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrgInfoFragmentTest {

    /** The bound click handler itself, past the debouncing that drops quick second taps. */
    private static void tap(android.view.View v) {
        ((butterknife.internal.DebouncingOnClickListener) shadowOf(v).getOnClickListener()).doClick(v);
    }

    @Test
    public void choosingAnotherOrgInSelectModeMakesItCurrent() {
        List<OrgBean> orgs = GsonUtils.fromJson("[{\"enterprise_id\":7,\"org_name\":\"Riverside\",\"department_name\":\"Lending&qiuheti&Youth\",\"org_status\":1,\"select_state\":1},"
                + "{\"enterprise_id\":8,\"org_name\":\"Harbour School\",\"department_name\":\"Year 5\",\"org_status\":1,\"select_state\":0}]",
                GsonUtils.getListType(OrgBean.class));
        BaseApplication.instance.setCurrentOrg(null);
        BaseApplication.instance.getOrgList().setValue(orgs);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, OrgInfoFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = activity.findViewById(R.id.rv_org_info);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Lending/Youth", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_org_info_dep)).getText().toString());

        TextView action = activity.findViewById(R.id.btn_org_info_action);
        tap(action);
        assertEquals(activity.getString(R.string.sts_14030), action.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(1).performClick();
        assertNull(BaseApplication.instance.getCurrentOrg());
        shadowOf(Looper.getMainLooper()).idle();
        tap(action);
        assertEquals(8, BaseApplication.instance.getCurrentOrg().getEnterpriseId());
        assertEquals(activity.getString(R.string.org_select), action.getText().toString());
    }
}
