// Stand-in for androidx.viewbinding (not served by the registries): the type the generated
// binding classes in name.priderix.mymw.databinding implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
