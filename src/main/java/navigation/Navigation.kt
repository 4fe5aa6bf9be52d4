package navigation

import androidx.fragment.app.Fragment

object Navigation {
    /**
     * The same as the back key: pops the fragment back stack, or leaves the activity.
     */
    fun goBack(fragment: Fragment) {
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
