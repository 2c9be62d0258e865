/*
 * Looks up the eight views of a classroom row into the holder's fields and nulls them all on
 * unbind; no listeners are bound here.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class ClassroomHolder_ViewBinding implements Unbinder {

  private ClassroomHolder target;

  /**
   * ButterKnife.bind in the holder's constructor creates this binding, so a row layout missing any
   * of these ids fails as soon as the holder is built.
   */
  public ClassroomHolder_ViewBinding(ClassroomHolder target, View source) {
    this.target = target;

    // groupTitle, groupBG and eptView are bound as plain View, so only their presence is checked,
    // not their type.
    target.groupTitle = Utils.findRequiredView(source, R.id.group_classroom_title, "field 'groupTitle'");
    target.groupBG = Utils.findRequiredView(source, R.id.group_classroom, "field 'groupBG'");
    target.eptView = Utils.findRequiredView(source, R.id.ept_classroom, "field 'eptView'");
    target.groupCourse = Utils.findRequiredViewAsType(source, R.id.group_classroom_course, "field 'groupCourse'", LinearLayout.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name, "field 'tvClassName'", TextView.class);
    target.tvClassNameOver = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name_over, "field 'tvClassNameOver'", TextView.class);
    target.tvClassAuthor = Utils.findRequiredViewAsType(source, R.id.tv_class_data_author, "field 'tvClassAuthor'", TextView.class);
    target.tvClassStuCount = Utils.findRequiredViewAsType(source, R.id.tv_class_data_stu_count, "field 'tvClassStuCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassroomHolder target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupTitle = null;
    target.groupBG = null;
    target.eptView = null;
    target.groupCourse = null;
    target.tvClassName = null;
    target.tvClassNameOver = null;
    target.tvClassAuthor = null;
    target.tvClassStuCount = null;
  }
}
