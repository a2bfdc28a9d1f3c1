/*
 * Connects ThirdAccountActivity's layout views to its fields by id and sends clicks on the back
 * view to its onClick; unbind reverses both.
 */
package com.norvotor.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvotor.R;

/**
 * Holds the target so unbind can clear it, and holds the back view so its listener can be removed.
 */
public class ThirdAccountActivity_ViewBinding implements Unbinder {
  private ThirdAccountActivity target;

  private View backView;

  @UiThread
  public ThirdAccountActivity_ViewBinding(ThirdAccountActivity target) {
    // Looks the views up in the activity window's decor view, so the layout has to be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThirdAccountActivity_ViewBinding(final ThirdAccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // ButterKnife's debouncing listener drops clicks that come too soon after the last one, so
    // quick taps call finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rootview = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootview'", ConstraintLayout.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    target.weixinSwitch = Utils.findRequiredViewAsType(source, R.id.weixin_switch, "field 'weixinSwitch'", Switch.class);
    target.rlAccount = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'rlAccount'", RelativeLayout.class);
    target.qqSwitch = Utils.findRequiredViewAsType(source, R.id.qq_switch, "field 'qqSwitch'", Switch.class);
    target.rlHelp = Utils.findRequiredViewAsType(source, R.id.rl_help, "field 'rlHelp'", RelativeLayout.class);
    target.sinaSwitch = Utils.findRequiredViewAsType(source, R.id.sina_switch, "field 'sinaSwitch'", Switch.class);
    target.rlAbout = Utils.findRequiredViewAsType(source, R.id.rl_about, "field 'rlAbout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThirdAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.rootview = null;
    target.save = null;
    target.weixinSwitch = null;
    target.rlAccount = null;
    target.qqSwitch = null;
    target.rlHelp = null;
    target.sinaSwitch = null;
    target.rlAbout = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
