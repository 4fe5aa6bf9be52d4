/*
 * Shows three switches for device echo cancellation, automatic gain control and noise suppression,
 * each loaded from and saved to the current user record through the view model. Each click stores
 * the new value inside a realm transaction and pushes a name-to-value pair onto the shared event
 * subject. When the screen stops during an active video chat, the activity asks the view model
 * whether the values differ from its last snapshot, and if they do it enqueues a one-time worker
 * with the serialized settings.
 */
package com.synotor.bluemango.ui.setting.liveroom

import android.os.Bundle
import androidx.activity.viewModels
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.databinding.ActivityLiveRoomSettingsBinding
import com.synotor.bluemango.service.OneTimeWorker
import com.synotor.bluemango.ui.liveroom.VideoChatManager
import com.synotor.bluemango.util.SubjectHolder
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker

@AndroidEntryPoint
class LiveRoomSettingActivity : Hilt_LiveRoomSettingActivity() {
    /**
     * Bound in onCreate from contentChild after inflation, and setupViews relies on it already
     * being set.
     */
    private lateinit var binding: ActivityLiveRoomSettingsBinding
    override val viewModel: LiveRoomSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateContent(R.layout.activity_live_room_settings))
        binding = ActivityLiveRoomSettingsBinding.bind(contentChild)

        setupViews()
    }

    /**
     * Each switch is seeded from the stored user value through isChecked, and only click listeners
     * are attached, so these assignments never write to the user record or publish events.
     */
    protected fun setupViews() {
        initStatusAndToolbar()
        initAecSwitch()
        initAgcSwitch()
        initNoiseSuppressSwitch()
    }

    private fun initAecSwitch() {
        val aecOpen = viewModel.user.enableDeviceAec()
        binding.enableDeviceAecSwitch.isChecked = aecOpen
        Logger.info("get device aec enable = $aecOpen")

        binding.enableDeviceAecSwitch.setOnClickListener { view ->
            ClickTracker.trackViewClick(view)
            // By the time the click listener runs the switch has already toggled, so isChecked is
            // the new value to store.
            val aecOpenTo = binding.enableDeviceAecSwitch.isChecked
            Logger.info("set device aec enable = $aecOpenTo")

            // The setter changes the user object held by this realm, so it is wrapped in
            // runInTransaction.
            viewModel.user.realm.runInTransaction {
                viewModel.user.setEnableDeviceAec(binding.enableDeviceAecSwitch.isChecked)
            }

            // The string key is what distinguishes this change from the AGC and noise-suppression
            // events sent on the same subject.
            val event = "EVENT_CHANGE_AEC" to aecOpenTo
            SubjectHolder.eventSubject.onNext(event)
        }
    }

    private fun initAgcSwitch() {
        val agcOpen = viewModel.user.enableDeviceAgc()
        binding.enableDeviceAgcSwitch.isChecked = agcOpen
        Logger.info("get device agc enable = $agcOpen")

        binding.enableDeviceAgcSwitch.setOnClickListener { view ->
            ClickTracker.trackViewClick(view)
            val agcOpenTo = binding.enableDeviceAgcSwitch.isChecked
            Logger.info("set device agc enable = $agcOpenTo")

            viewModel.user.realm.runInTransaction {
                viewModel.user.setEnableDeviceAgc(agcOpenTo)
            }

            val event = "EVENT_CHANGE_AGC" to agcOpenTo
            SubjectHolder.eventSubject.onNext(event)
        }
    }

    private fun initNoiseSuppressSwitch() {
        val noiseSuppressOpen = viewModel.user.enableDeviceNoiseSuppress()
        binding.noiseSuppressSwitch.isChecked = noiseSuppressOpen
        Logger.info("get device NoiseSuppress enable = $noiseSuppressOpen")

        binding.noiseSuppressSwitch.setOnClickListener { view ->
            ClickTracker.trackViewClick(view)
            val noiseSuppressOpenTo = binding.noiseSuppressSwitch.isChecked
            Logger.info("set device NoiseSuppress enable = $noiseSuppressOpenTo")

            viewModel.user.realm.runInTransaction {
                viewModel.user.setEnableDeviceNoiseSuppress(noiseSuppressOpenTo)
            }

            val event =
                "EVENT_CHANGE_NOISE_SUPPRESS" to noiseSuppressOpenTo
            SubjectHolder.eventSubject.onNext(event)
        }
    }

    /**
     * When no chat is in progress the comparison is skipped, which also leaves the view model's
     * snapshot untouched. For example, if AEC is switched on while idle and a later stop happens
     * during a chat, the change is still reported, because the baseline is still the value from
     * before the edit.
     */
    private fun notifySettingChanged() {
        val chatManager = VideoChatManager.getOrCreate(this)
        if (!chatManager.isChatHandlerBusy()) {
            Logger.debug("video class is not chatting, do not check setting change.")
            return
        }

        // checkSettingChanged also overwrites the baseline with the current values, so a second
        // stop without further edits returns false.
        val (hasChanged, json) = viewModel.checkSettingChanged()
        if (hasChanged) {
            Logger.info("video class settings changed, notify to update")
            // json is non-null here because the view model assigns its device setting in init and
            // never clears it. The current chat uuid is passed along with the settings.
            OneTimeWorker.enqueueVideoClassSettings(
                this,
                chatManager.mVideoChat.chatUuid,
                json!!,
                true,
            )
        } else {
            Logger.info("video class settings not changed, do not notify to update")
        }
    }

    /**
     * Runs on every stop, so the edits reach the chat once, when the user leaves the screen,
     * rather than on each toggle.
     */
    override fun onStop() {
        super.onStop()
        notifySettingChanged()
    }
}
