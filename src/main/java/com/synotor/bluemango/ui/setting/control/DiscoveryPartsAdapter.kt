/*
 * Shows one row per discovery part layout, each with a localized title and an on/off switch. When
 * a switch is flipped, the change is recorded with ClickTracker and passed to the
 * OnPartToggleListener with the row's partType. While controlEnabled is false, every title is
 * greyed and every switch disabled. The adapter never changes the layouts or their isShow values
 * itself, so the listener is responsible for keeping the choice.
 */
package com.synotor.bluemango.ui.setting.control

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout
import com.synotor.bluemango.databinding.FindPageControlListBinding
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.UiUtil
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker

class DiscoveryPartsAdapter(
    private val partsLayoutLists: List<DiscoveryPartsLayout>,
    private var controlEnabled: Boolean,
    private val onPartEnableListener: OnPartToggleListener

) : RecyclerView.Adapter<DiscoveryPartsAdapter.DiscoveryPartsViewHolder>() {


    /**
     * Every row's colour and switch state depend on this one flag, so all rows are rebound rather
     * than a single item.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setControlEnabled(enabled: Boolean) {
        controlEnabled = enabled
        notifyDataSetChanged()

    }

    /**
     * Called with the row's partType and the new switch state; binding a row never triggers it.
     */
    fun interface OnPartToggleListener {
        fun onPartToggle(partType: String, enabled: Boolean)
    }

    override fun getItemCount(): Int =
        if (partsLayoutLists.isEmpty())
            0
        else
            partsLayoutLists.size


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DiscoveryPartsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.find_page_control_list, parent, false)
        return DiscoveryPartsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: DiscoveryPartsViewHolder,
        position: Int
    ) {
        val layout = partsLayoutLists[position]
        holder.bind3(layout)
    }


    inner class DiscoveryPartsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private val rootView: View = view


        private val binding = FindPageControlListBinding.bind(view)

        @SuppressLint("SetTextI18n")
        fun bind3(partLayout: DiscoveryPartsLayout) {
            // titleML is parsed as JSON on every bind, and a value that is not a JSON object makes
            // JSONObject throw.
            val partTileJson = JSONObject(partLayout.titleML)
            val title = DateUtils.getLocalizedString(partTileJson)

            if (controlEnabled) {
                binding.partTitle.setTextColor(UiUtil.getColorCompat(R.color.text_find_enabled))
                binding.partSwitch.isEnabled = true
            } else {
                binding.partTitle.setTextColor(UiUtil.getColorCompat(R.color.text_find_not_enabled))
                binding.partSwitch.isEnabled = false

            }

            binding.partTitle.text = title


            // The old listener is cleared before isChecked is set, so setting a recycled row's
            // state from isShow doesn't report a toggle for the layout the row showed before.
            binding.partSwitch.setOnCheckedChangeListener(null)
            binding.partSwitch.isChecked = partLayout.isShow


            // The lambda captures this bind's partLayout, so the callback reports the layout
            // currently shown in the row and not an earlier one.
            binding.partSwitch.setOnCheckedChangeListener { button, isChecked ->
                onPartSwitchChanged(
                    layout = partLayout,
                    button = button,
                    isChecked = isChecked
                )
            }

        }

        @SuppressLint("SetTextI18n")
        private fun onPartSwitchChanged(
            layout: DiscoveryPartsLayout,
            button: CompoundButton,
            isChecked: Boolean
        ) {

            ClickTracker.trackToggle(button,isChecked)
            onPartEnableListener.onPartToggle(
                partType = layout.partType,
                enabled = isChecked
            )
        }
    }
}
