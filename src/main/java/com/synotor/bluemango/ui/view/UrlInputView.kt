/*
 * A compound view that builds a URL string from a protocol chosen in a spinner, a host text field,
 * a port label and a port field, and passes it to a registered callback when the done button is
 * clicked. The spinner listener keeps the protocol field in step with the selection. The init
 * block also sets the protocol directly, so a prefix exists before the spinner reports any
 * selection.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import app.logging.Logger
import com.synotor.bluemango.databinding.LayoutUrlInputViewBinding
import com.bytedance.applog.tracker.ClickTracker

class UrlInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutUrlInputViewBinding.inflate(LayoutInflater.from(context), this, true)

    private var protocol = ""

    init {

        val protocols = arrayOf("https://")

        binding.protocolSpinner.adapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_item, protocols).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

        binding.protocolSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                ClickTracker.onItemSelected(parent, view, position, id)
                // Spinner positions match indexes in protocols, because the adapter is built from
                // that same array.
                protocol = protocols[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {};
        }

        binding.doneButton.setOnClickListener { view ->
            ClickTracker.onClick(view)
            urlChangedCallback?.invoke(getUrlAndPort())
        }

        protocol = protocols.last()
    }

    /**
     * Null until setUrlChangedCallback is called, so a click on the done button before then sends
     * nothing.
     */
    private var urlChangedCallback: ((url: String) -> Unit)? = null

    fun setUrlChangedCallback(block: (String) -> Unit) {
        urlChangedCallback = block
    }

    fun getUrlAndPort(): String {
        // The pieces are joined with no separator added, so any character between host and port
        // must come from portLabel's text.
        val urlAndPort = protocol + binding.urlInput.text.toString() + binding.portLabel.text + binding.portInput.text.toString()
        Logger.log("url input final url = $urlAndPort")
        return urlAndPort
    }
}
