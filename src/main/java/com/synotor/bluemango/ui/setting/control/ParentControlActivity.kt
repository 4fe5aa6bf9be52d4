/*
 * Lets the user turn parent control on or off and choose which discovery parts are shown, based on
 * the current Realm User. onCreate inflates the layout and calls loadUser, which fetches the user,
 * registers a change listener on it, builds the views and shows the evaluation level; onDestroy
 * removes that listener. Switching off writes parentControl = false in a Realm transaction, while
 * switching on only opens SetPasswordActivity. The toggle handler never redraws the screen itself:
 * changes to the user reach onUserChanged, which updates the overlay, the switch, the level row
 * and the part list.
 */
package com.synotor.bluemango.ui.setting.control

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.databinding.ParentControlBinding
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import app.logging.Logger
import app.data.AppRepository
import com.bytedance.applog.tracker.ClickTracker

@AndroidEntryPoint
class ParentControlActivity : Hilt_ParentControlActivity() {

    override val viewModel: ParentControlViewModel by viewModels()


    /**
     * Reached through the application's component and created on first use, which is in loadUser.
     */
    private val userComponent: AppRepository by lazy {
        MainApplication.getInstance()
            .component
            .repository
    }



    private lateinit var binding: com.synotor.bluemango.databinding.ParentControlBinding
    /**
     * Set in loadUser, which must run before setupViews, the listeners or onDestroy read it.
     */
    private lateinit var localUserForListener: User //for change listener

    private lateinit var discoveryPartsAdapter: DiscoveryPartsAdapter


    /**
     * Kept in a field so the same instance can be removed in onDestroy; it fires on changes to the
     * observed User, including the write made by disableParentControl.
     */
    private val userChangeListener =
        RealmObjectChangeListener<User> { user: User, changeSet: ObjectChangeSet? ->
            onUserChanged(user, changeSet)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(inflateContent(R.layout.parent_control))

        binding = ParentControlBinding.bind(contentChild)

        loadUser()
    }

    override fun onDestroy() {
        super.onDestroy()
        //releaseChangeListener
        localUserForListener.removeChangeListener(userChangeListener)
    }

    protected fun loadUser() {
        initStatusAndToolbar()


        // The !! throws if there is no current user. The same object is then observed and read for
        // the rest of the activity's life.
        localUserForListener = userComponent.getCurrentUser()!!

        localUserForListener.addChangeListener(userChangeListener)

        // setupViews reads parentControl to build the adapter and the first UI state, so it must
        // come after the user is assigned.
        setupViews()
        updateEvaluationLevel(localUserForListener)
    }


    private fun disableParentControl(realm: Realm?) {
        localUserForListener.parentControl = false
    }

    private fun setupViews() {

        binding.controlSwitch.setOnCheckedChangeListener { button, isChecked ->
            onParentControlToggled(button, isChecked)
        }

        // Layouts are looked up by the current instrument and the current user id, and the adapter
        // keeps this list as given.
        val layouts = userComponent.queryByTwoKeys(
            BaseApplication.currentInstrument,
            userComponent.getCurrentUserId()
        )
        discoveryPartsAdapter = DiscoveryPartsAdapter(
            partsLayoutLists = layouts,
            controlEnabled = localUserForListener.parentControl,
            onPartEnableListener = { partType, enabled ->
                onPartTypeToggled(
                    partType = partType,
                    enabled = enabled
                )
            }
        )
        binding.discoveryPartList.layoutManager = LinearLayoutManager(this)
        binding.discoveryPartList.adapter = discoveryPartsAdapter

        // viewHover is visible only while parent control is off, so taps there show a hint instead
        // of reaching the controls.
        binding.viewHover.setOnClickListener { view ->
            onHoverClicked(view)
        }

        updateParentControlUi(isEnabled = localUserForListener.parentControl)

    }

    private fun onParentControlToggled(
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Returns early when the switch already matches the stored value, which is the case when
        // updateParentControlUi sets isChecked. For example, after the write sets parentControl to
        // false, the redraw sets isChecked = false and this returns without tracking or writing
        // again.
        if (isChecked == localUserForListener.parentControl) return
       ClickTracker.trackToggle(button,isChecked)
        if (!isChecked) {
            localUserForListener.realm.runInTransaction { disableParentControl(it) }
        } else {
            // Nothing is written on this path; only SetPasswordActivity is started, and the stored
            // parentControl keeps its value.
            startActivity(Intent(this, SetPasswordActivity::class.java))
        }
    }


    /**
     * Saved per part type under the current user's uuid; the adapter's layout list is not updated
     * here.
     */
    private fun onPartTypeToggled(partType: String, enabled: Boolean) {
        userComponent.saveSetting(
            partType,
            enabled,
            localUserForListener.uuid
        )
    }

    private fun onHoverClicked(view: View) {
        ClickTracker.trackClick(view)
        if (!localUserForListener.parentControl) {
            Logger.info("parent control is disable")
            showParentControlDisabledHint()
        }
    }

    private fun showParentControlDisabledHint() {
        val hint = getString(R.string.parental_control_disable_hint)
        showToast(hint)
    }


    private fun updateEvaluationLevel(user: User) {
        // Any level other than the three listed, including a missing one, falls back to the
        // normal-level text.
        when (user.setting.evaluationLevel) {
            "easy" -> binding.currentLevelText.text = getString(R.string.advance_beginner_level)
            "pro" -> binding.currentLevelText.text = getString(R.string.advance_pro_level)
            "advanced" -> binding.currentLevelText.text = getString(R.string.advance_advanced_level)
            else -> binding.currentLevelText
                .text = getString(R.string.advance_normal_level)

        }
        viewModel.saveSetting()
    }

    private fun updateParentControlUi(isEnabled: Boolean) {
        // The overlay is hidden while enabled, so taps go to the controls, and shown while
        // disabled, so they go to onHoverClicked.
        binding.viewHover.visibility = if (isEnabled) View.GONE else View.VISIBLE
        // This fires onParentControlToggled, which returns at once because the value already
        // matches the user.
        binding.controlSwitch.isChecked = isEnabled
        binding.changeLevelLayout.isEnabled = isEnabled
        if (isEnabled) {
            binding.currentLevelTitle.setTextColor(getColor(R.color.text_find_enabled))


        } else {
            binding.currentLevelTitle.setTextColor(getColor(R.color.text_find_not_enabled))


        }
        // The part list reads the stored flag instead of isEnabled; both callers pass that same
        // stored value.
        discoveryPartsAdapter.setControlEnabled(localUserForListener.parentControl)
    }

    private fun onUserChanged(
        user: User,
        changeSet: ObjectChangeSet?
    ) {
        // The changeSet is not used, so any change to the user redraws the parent-control UI.
        updateParentControlUi(user.parentControl)

    }

    companion object
}
