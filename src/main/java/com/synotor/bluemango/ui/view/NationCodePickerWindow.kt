/*
 * Full-screen popup that lists nation code entries in a RecyclerView with pinned section headers
 * and a check mark on the chosen entry. The constructor inflates the layout, wires the adapter and
 * the decoration, scrolls to the current region, and sets the popup to match parent, focusable and
 * transparent; show() then displays it at the bottom. Tapping a row moves the check mark and hands
 * the entry to the ItemViewClickListener, while the back button dismisses the window. The window
 * and its adapter index the same list, so decoration positions match adapter positions.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.NationcodeDialogBinding
import com.synotor.bluemango.databinding.NationcodeRecycleItemBinding
import com.synotor.bluemango.ui.login.fragment.PinnedSectionDecoration
import com.synotor.bluemango.util.DateUtils
import com.bytedance.applog.tracker.Tracker

class NationCodePickerWindow(
    private val context: Context,
    val nationCodes: MutableList<String>,
    private val currentRegion: String,
    itemViewClickListener: ItemViewClickListener
) : PopupWindow(context) {
    private val binding = NationcodeDialogBinding.bind(
        LayoutInflater.from(context).inflate(
            R.layout.nationcode_dialog, null, false
        )
    )
    private val adapter: NationCodeRecyclerViewAdapter =
        NationCodeRecyclerViewAdapter(nationCodes, currentRegion, itemViewClickListener)

    init {
        binding.nationcodeList.also { listView ->
            listView.adapter = adapter
            listView.layoutManager = LinearLayoutManager(
                listView.context,
                LinearLayoutManager.VERTICAL,
                false
            ).also {
                // Opens the list at the current region's row.
                it.scrollToPosition(nationCodes.indexOf(currentRegion))
            }
            listView.itemAnimator = null
            listView.addItemDecoration(
                PinnedSectionDecoration(object :
                    PinnedSectionDecoration.Callback {
                    // Positions 0 through 11 share the '#' group; after that, an entry's group is
                    // its uppercased first character, so entries starting with c or C fall under
                    // one C header.
                    override fun getGroupId(position: Int): Long {
                        return if (position <= 11)
                            '#'.code.toLong()
                        else
                            nationCodes[position].first().uppercaseChar().code.toLong()
                    }

                    override fun getGroupTitle(position: Int): String {
                        if (position <= 11)
                            return "#"
                        return nationCodes[position].first().toString().uppercase()
                    }
                })
            )
        }
        binding.backButton.setOnClickListener {
            Tracker.onClick(it)
            this.dismiss()
        }
        // Fills the parent in both directions over a transparent background.
        contentView = binding.root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.PopupwindowAnimation
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        // Passes the content view as the parent argument and aligns the popup to the bottom with
        // no offset.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }

    inner class NationCodeRecyclerViewAdapter(
        private val nationCodes: MutableList<String>,
        private var selectedRegion: String,
        private val clickListener: ItemViewClickListener
    ) : RecyclerView.Adapter<NationCodeRecyclerViewAdapter.NationCodeViewHolder>() {
        /**
         * Row index of the check mark, kept so the old row can be refreshed when the selection
         * moves.
         */
        private var selectedPosition: Int = nationCodes.indexOf(selectedRegion)

        inner class NationCodeViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            private val binding = NationcodeRecycleItemBinding.bind(itemView)

            private fun onItemClick(
                s: String,
                holder: NationCodeViewHolder,
                view: View
            ) =
                run {
                    // Updated before the notifications so both rebinds compare against the new
                    // selection: the old row hides its mark and the tapped row shows it.
                    selectedRegion = s
                    notifyItemChanged(selectedPosition)
                    notifyItemChanged(holder.position)
                    // Stored after both refreshes, so the next tap clears this row.
                    selectedPosition = holder.adapterPosition
                    clickListener.onItemClick(view, s)
                }

            fun bind(nationCode: String) {
                binding.regionText.text = DateUtils.extractParenthesized(nationCode)
                binding.codeText.text = "+${DateUtils.getInternationalPhoneCode(nationCode)}"
                // Set again on each bind so a recycled holder reports the entry it currently
                // shows; Tracker.onClick receives the view before the selection is handled.
                binding.root.setOnClickListener { view: View ->
                    Tracker.onClick(view)
                    onItemClick(
                        nationCode,
                        this@NationCodeViewHolder,
                        view
                    )
                }
                // Compares by entry string, so every row equal to selectedRegion shows the mark.
                if (selectedRegion == nationCode) {
                    binding.selectedIcon.visibility = View.VISIBLE
                } else {
                    binding.selectedIcon.visibility = View.GONE
                }
            }

        }

        override fun onBindViewHolder(holder: NationCodeViewHolder, position: Int) {
            holder.bind(nationCodes[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                NationCodeViewHolder {
            return NationCodeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.nationcode_recycle_item, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return nationCodes.size
        }
    }

    interface ItemViewClickListener {
        fun onItemClick(view: View, nationCode: String)
    }
}
