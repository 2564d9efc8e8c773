/*
 * Binds nine child views of the LinearLayout tree inflated from R.layout.mymt2x2, each found by
 * id. inflate builds the tree and calls bind. bind looks up each id in turn and returns a new
 * binding only if every view exists; otherwise it throws for the first id not found.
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

public final class Mymt2x2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iMap;

  @NonNull
  public final ImageView iRefresh;

  /**
   * Typed RelativeLayout while its neighbours are ImageViews; a view of another class under
   * R.id.iRefresh2 makes bind throw ClassCastException.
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
  public final TextView tTime;

  @NonNull
  public final TextView tWeath;

  /**
   * Private; reached only from bind once all nine views are found.
   */
  private Mymt2x2Binding(@NonNull LinearLayout rootView, @NonNull ImageView iMap,
      @NonNull ImageView iRefresh, @NonNull RelativeLayout iRefresh2, @NonNull ImageView iSetup,
      @NonNull ImageView iTraffic, @NonNull ImageView iWeath, @NonNull ImageView iWeathb,
      @NonNull TextView tTime, @NonNull TextView tWeath) {
    this.rootView = rootView;
    this.iMap = iMap;
    this.iRefresh = iRefresh;
    this.iRefresh2 = iRefresh2;
    this.iSetup = iSetup;
    this.iTraffic = iTraffic;
    this.iWeath = iWeath;
    this.iWeathb = iWeathb;
    this.tTime = tTime;
    this.tWeath = tWeath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Mymt2x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Mymt2x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root here; attaching through the inflater would
    // make it return parent instead of the new root.
    View root = inflater.inflate(R.layout.mymt2x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Mymt2x2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Ids such as R.id.iRefresh and R.id.tTime also appear in the other bindings of this package;
    // each lookup searches only under rootView, so the views found belong to this tree.
    missingId: {
      id = R.id.iMap;
      ImageView iMap = ViewBindings.findChildViewById(rootView, id);
      if (iMap == null) {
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

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new Mymt2x2Binding((LinearLayout) rootView, iMap, iRefresh, iRefresh2, iSetup,
          iTraffic, iWeath, iWeathb, tTime, tWeath);
    }
    // Example: if iMap is absent, the block is left at its first check, id is R.id.iMap, and no
    // other view is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
