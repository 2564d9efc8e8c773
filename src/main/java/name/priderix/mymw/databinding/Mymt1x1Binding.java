/*
 * Holds eleven child views of a LinearLayout tree inflated from R.layout.mymt1x1, each found by id
 * in bind. The inflate overloads create the tree and delegate to bind. bind checks the ids one by
 * one, in the order the fields are declared, and constructs the binding only when all are present;
 * otherwise it throws, naming the first absent id.
 */
package name.priderix.mymw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import name.priderix.mymw.R;

public final class Mymt1x1Binding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to LinearLayout, so a layout whose top element is
   * another class fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iRefresh;

  /**
   * Typed RelativeLayout, unlike iRefresh; bind assigns the lookup result to this type, so a view
   * of a different class under that id throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout iRefresh2;

  @NonNull
  public final ImageView iSetup;

  @NonNull
  public final ImageView iTraffic;

  @NonNull
  public final ImageView iWeath;

  @NonNull
  public final ImageView iWeathb;

  @NonNull
  public final RelativeLayout lCity;

  @NonNull
  public final RelativeLayout lWeath;

  @NonNull
  public final TextView tCity;

  @NonNull
  public final TextView tTime;

  @NonNull
  public final TextView tWeath;

  /**
   * Private; only bind calls it, passing views that are already checked for null.
   */
  private Mymt1x1Binding(@NonNull LinearLayout rootView, @NonNull ImageView iRefresh,
      @NonNull RelativeLayout iRefresh2, @NonNull ImageView iSetup, @NonNull ImageView iTraffic,
      @NonNull ImageView iWeath, @NonNull ImageView iWeathb, @NonNull RelativeLayout lCity,
      @NonNull RelativeLayout lWeath, @NonNull TextView tCity, @NonNull TextView tTime,
      @NonNull TextView tWeath) {
    this.rootView = rootView;
    this.iRefresh = iRefresh;
    this.iRefresh2 = iRefresh2;
    this.iSetup = iSetup;
    this.iTraffic = iTraffic;
    this.iWeath = iWeath;
    this.iWeathb = iWeathb;
    this.lCity = lCity;
    this.lWeath = lWeath;
    this.tCity = tCity;
    this.tTime = tTime;
    this.tWeath = tWeath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Mymt1x1Binding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached result: with a null parent nothing is attached, and the caller places
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Mymt1x1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the new root itself, which bind needs;
    // attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.mymt1x1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Mymt1x1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Every miss jumps past the return at the block's end to the exception below.
    missingId: {
      id = R.id.iRefresh;
      ImageView iRefresh = ViewBindings.findChildViewById(rootView, id);
      if (iRefresh == null) {
        break missingId;
      }

      id = R.id.iRefresh2;
      RelativeLayout iRefresh2 = ViewBindings.findChildViewById(rootView, id);
      if (iRefresh2 == null) {
        break missingId;
      }

      id = R.id.iSetup;
      ImageView iSetup = ViewBindings.findChildViewById(rootView, id);
      if (iSetup == null) {
        break missingId;
      }

      id = R.id.iTraffic;
      ImageView iTraffic = ViewBindings.findChildViewById(rootView, id);
      if (iTraffic == null) {
        break missingId;
      }

      // Ids use underscores where fields use camel case: R.id.i_weath fills iWeath and R.id.t_City
      // fills tCity, so search layouts by the id, not the field name.
      id = R.id.i_weath;
      ImageView iWeath = ViewBindings.findChildViewById(rootView, id);
      if (iWeath == null) {
        break missingId;
      }

      id = R.id.i_weathb;
      ImageView iWeathb = ViewBindings.findChildViewById(rootView, id);
      if (iWeathb == null) {
        break missingId;
      }

      id = R.id.l_city;
      RelativeLayout lCity = ViewBindings.findChildViewById(rootView, id);
      if (lCity == null) {
        break missingId;
      }

      id = R.id.l_weath;
      RelativeLayout lWeath = ViewBindings.findChildViewById(rootView, id);
      if (lWeath == null) {
        break missingId;
      }

      id = R.id.t_City;
      TextView tCity = ViewBindings.findChildViewById(rootView, id);
      if (tCity == null) {
        break missingId;
      }

      id = R.id.tTime;
      TextView tTime = ViewBindings.findChildViewById(rootView, id);
      if (tTime == null) {
        break missingId;
      }

      id = R.id.t_weath;
      TextView tWeath = ViewBindings.findChildViewById(rootView, id);
      if (tWeath == null) {
        break missingId;
      }

      // Arguments are positional and several share a type, so their order must match the
      // constructor's parameters.
      return new Mymt1x1Binding((LinearLayout) rootView, iRefresh, iRefresh2, iSetup, iTraffic,
          iWeath, iWeathb, lCity, lWeath, tCity, tTime, tWeath);
    }
    // If only t_weath is absent, ten lookups succeed, id ends as R.id.t_weath, and the message
    // names that id in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
