package injection;

import com.synotor.bluemango.ui.me.MeFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt_MeFragment.inject casts the fragment component to this type.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = MeFragment.class)
@GeneratedEntryPoint
public interface MeFragmentInjector {
    void injectMeFragment(MeFragment meFragment);
}
