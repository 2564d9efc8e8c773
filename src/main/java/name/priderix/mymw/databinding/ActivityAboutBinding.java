/*
 * Wraps a view tree inflated from R.layout.activity_about in an object whose final fields hold
 * eleven of its child views, each found by id. Both inflate overloads build the tree and pass its
 * root to bind. bind looks the children up in a fixed order and either constructs the binding or
 * throws on the first id it cannot find. Instances keep no other state, and getRoot returns the
 * same root every time.
 */
package name.priderix.mymw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import name.priderix.mymw.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Root of the bound tree, reachable only through getRoot; typed as ConstraintLayout because bind
   * casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is non-null after construction, since bind calls the constructor only
   * once every lookup has returned a view.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView tLink2;

  @NonNull
  public final TextView tVersion2;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  /**
   * Private, so bind is the only way to create an instance; arguments are positional and follow
   * the lookup order in bind.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ImageView imageView3, @NonNull LinearLayout linearLayout, @NonNull Button okButton,
      @NonNull TextView tLink2, @NonNull TextView tVersion2, @NonNull TextView textView10,
      @NonNull TextView textView11, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.imageView3 = imageView3;
    this.linearLayout = linearLayout;
    this.okButton = okButton;
    this.tLink2 = tLink2;
    this.tVersion2 = tVersion2;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return parent rather than the
    // new root, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // Attaching needs a non-null parent; the new root is appended as parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the error path after it; the block
    // otherwise ends in return, so the code after it runs only on a miss.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.t_link2;
      TextView tLink2 = ViewBindings.findChildViewById(rootView, id);
      if (tLink2 == null) {
        break missingId;
      }

      id = R.id.t_version2;
      TextView tVersion2 = ViewBindings.findChildViewById(rootView, id);
      if (tVersion2 == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityAboutBinding((ConstraintLayout) rootView, imageView, imageView3,
          linearLayout, okButton, tLink2, tVersion2, textView10, textView11, textView6, textView7,
          textView8);
    }
    // id still holds the failed lookup: if imageView and imageView3 are found but linearLayout is
    // missing, id is R.id.linearLayout and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; ids after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
