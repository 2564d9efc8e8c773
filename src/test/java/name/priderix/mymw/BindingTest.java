/*
 * Checks that the view binding classes of the About screen and the three widget layouts inflate
 * and expose one of their views each, using the themed inflater of a started AboutActivity.
 */
package name.priderix.mymw;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import name.priderix.mymw.databinding.ActivityAboutBinding;
import name.priderix.mymw.databinding.Mymt1x1Binding;
import name.priderix.mymw.databinding.Mymt2x2Binding;
import name.priderix.mymw.databinding.Mymt4x1Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    @Test
    public void everyBoundLayoutHasItsViews() {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertNotNull(ActivityAboutBinding.inflate(inflater).okButton);
        assertNotNull(Mymt1x1Binding.inflate(inflater).tCity);
        assertNotNull(Mymt2x2Binding.inflate(inflater).iMap);
        assertNotNull(Mymt4x1Binding.inflate(inflater).prognoz);
    }
}
