package inject;

import com.synotor.bluemango.ui.me.MeFragment;
import com.synotor.bluemango.ui.me.MePresenter;

import dagger.MembersInjector;

public abstract class MeFragmentInjector implements MembersInjector<MeFragment> {
    /**
     * Assigns the field directly, so mPresenter must not be private in MeFragment.
     */
    public static void injectPresenter(MeFragment instance, MePresenter presenter) {
        instance.mPresenter = presenter;
    }
}
