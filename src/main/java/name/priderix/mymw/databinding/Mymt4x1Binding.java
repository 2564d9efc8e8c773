/*
 * Binds twenty-two child views of a LinearLayout tree inflated from R.layout.mymt4x1, the most of
 * any binding in this package. inflate builds the tree and passes its root to bind. bind looks up
 * each id in a fixed order and either constructs the binding or throws, naming the first missing
 * id. Besides single views, it binds three numbered series: dpart1 to dpart4, iWeath1 to iWeath4
 * and tWeath1 to tWeath4, and every member of each series must be present.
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

public final class Mymt4x1Binding implements ViewBinding {
  /**
   * Returned by getRoot; holds the view given to bind after it is cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dpart1;

  @NonNull
  public final TextView dpart2;

  @NonNull
  public final TextView dpart3;

  @NonNull
  public final TextView dpart4;

  @NonNull
  public final ImageView iRefresh;

  @NonNull
  public final RelativeLayout iRefresh2;

  @NonNull
  public final ImageView iSetup;

  @NonNull
  public final ImageView iTraffic;

  @NonNull
  public final ImageView iWeath;

  /**
   * iWeath1 to iWeath4 come from R.id.i_weath1 to R.id.i_weath4; a layout with fewer of these
   * fails in bind even if every other view is present.
   */
  @NonNull
  public final ImageView iWeath1;

  @NonNull
  public final ImageView iWeath2;

  @NonNull
  public final ImageView iWeath3;

  @NonNull
  public final ImageView iWeath4;

  @NonNull
  public final RelativeLayout lWeath;

  /**
   * A LinearLayout nested under the root, distinct from rootView although both share that class.
   */
  @NonNull
  public final LinearLayout prognoz;

  @NonNull
  public final TextView tCity;

  @NonNull
  public final TextView tTime;

  @NonNull
  public final TextView tWeath;

  @NonNull
  public final TextView tWeath1;

  @NonNull
  public final TextView tWeath2;

  @NonNull
  public final TextView tWeath3;

  @NonNull
  public final TextView tWeath4;

  /**
   * Twenty-three positional parameters, with the root first; many share a type, so swapping two
   * TextView or ImageView arguments still compiles but binds the wrong views.
   */
  private Mymt4x1Binding(@NonNull LinearLayout rootView, @NonNull TextView dpart1,
      @NonNull TextView dpart2, @NonNull TextView dpart3, @NonNull TextView dpart4,
      @NonNull ImageView iRefresh, @NonNull RelativeLayout iRefresh2, @NonNull ImageView iSetup,
      @NonNull ImageView iTraffic, @NonNull ImageView iWeath, @NonNull ImageView iWeath1,
      @NonNull ImageView iWeath2, @NonNull ImageView iWeath3, @NonNull ImageView iWeath4,
      @NonNull RelativeLayout lWeath, @NonNull LinearLayout prognoz, @NonNull TextView tCity,
      @NonNull TextView tTime, @NonNull TextView tWeath, @NonNull TextView tWeath1,
      @NonNull TextView tWeath2, @NonNull TextView tWeath3, @NonNull TextView tWeath4) {
    this.rootView = rootView;
    this.dpart1 = dpart1;
    this.dpart2 = dpart2;
    this.dpart3 = dpart3;
    this.dpart4 = dpart4;
    this.iRefresh = iRefresh;
    this.iRefresh2 = iRefresh2;
    this.iSetup = iSetup;
    this.iTraffic = iTraffic;
    this.iWeath = iWeath;
    this.iWeath1 = iWeath1;
    this.iWeath2 = iWeath2;
    this.iWeath3 = iWeath3;
    this.iWeath4 = iWeath4;
    this.lWeath = lWeath;
    this.prognoz = prognoz;
    this.tCity = tCity;
    this.tTime = tTime;
    this.tWeath = tWeath;
    this.tWeath1 = tWeath1;
    this.tWeath2 = tWeath2;
    this.tWeath3 = tWeath3;
    this.tWeath4 = tWeath4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Mymt4x1Binding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Mymt4x1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached here so the inflater returns the new root, not parent; bind needs that root.
    View root = inflater.inflate(R.layout.mymt4x1, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Mymt4x1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookups run in field declaration order; the first null breaks to the exception after this
    // block, leaving later views unchecked.
    missingId: {
      id = R.id.dpart1;
      TextView dpart1 = ViewBindings.findChildViewById(rootView, id);
      if (dpart1 == null) {
        break missingId;
      }

      id = R.id.dpart2;
      TextView dpart2 = ViewBindings.findChildViewById(rootView, id);
      if (dpart2 == null) {
        break missingId;
      }

      id = R.id.dpart3;
      TextView dpart3 = ViewBindings.findChildViewById(rootView, id);
      if (dpart3 == null) {
        break missingId;
      }

      id = R.id.dpart4;
      TextView dpart4 = ViewBindings.findChildViewById(rootView, id);
      if (dpart4 == null) {
        break missingId;
      }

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

      // The single i_weath is looked up before its numbered series i_weath1 to i_weath4.
      id = R.id.i_weath;
      ImageView iWeath = ViewBindings.findChildViewById(rootView, id);
      if (iWeath == null) {
        break missingId;
      }

      id = R.id.i_weath1;
      ImageView iWeath1 = ViewBindings.findChildViewById(rootView, id);
      if (iWeath1 == null) {
        break missingId;
      }

      id = R.id.i_weath2;
      ImageView iWeath2 = ViewBindings.findChildViewById(rootView, id);
      if (iWeath2 == null) {
        break missingId;
      }

      id = R.id.i_weath3;
      ImageView iWeath3 = ViewBindings.findChildViewById(rootView, id);
      if (iWeath3 == null) {
        break missingId;
      }

      id = R.id.i_weath4;
      ImageView iWeath4 = ViewBindings.findChildViewById(rootView, id);
      if (iWeath4 == null) {
        break missingId;
      }

      id = R.id.l_weath;
      RelativeLayout lWeath = ViewBindings.findChildViewById(rootView, id);
      if (lWeath == null) {
        break missingId;
      }

      id = R.id.prognoz;
      LinearLayout prognoz = ViewBindings.findChildViewById(rootView, id);
      if (prognoz == null) {
        break missingId;
      }

      // R.id.t_City has a capital C while the field is tCity; use the id as written when editing
      // the layout.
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

      id = R.id.t_weath1;
      TextView tWeath1 = ViewBindings.findChildViewById(rootView, id);
      if (tWeath1 == null) {
        break missingId;
      }

      id = R.id.t_weath2;
      TextView tWeath2 = ViewBindings.findChildViewById(rootView, id);
      if (tWeath2 == null) {
        break missingId;
      }

      id = R.id.t_weath3;
      TextView tWeath3 = ViewBindings.findChildViewById(rootView, id);
      if (tWeath3 == null) {
        break missingId;
      }

      id = R.id.t_weath4;
      TextView tWeath4 = ViewBindings.findChildViewById(rootView, id);
      if (tWeath4 == null) {
        break missingId;
      }

      // Argument order matches the constructor's parameters and the lookup order above.
      return new Mymt4x1Binding((LinearLayout) rootView, dpart1, dpart2, dpart3, dpart4, iRefresh,
          iRefresh2, iSetup, iTraffic, iWeath, iWeath1, iWeath2, iWeath3, iWeath4, lWeath, prognoz,
          tCity, tTime, tWeath, tWeath1, tWeath2, tWeath3, tWeath4);
    }
    // Example: if i_weath3 is missing, eleven lookups have succeeded, id is R.id.i_weath3, and the
    // message ends with that id's full name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch that type also catch a layout lacking
    // a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
