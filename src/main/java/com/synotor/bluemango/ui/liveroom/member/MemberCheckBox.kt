/*
 * A checkbox whose state is the drawable last set through setBackgroundResource. The override
 * stores that resource id in tag, then notifies the single listener, which setCheckChangeListener
 * and mListener share.
 */
package com.synotor.bluemango.ui.liveroom.member

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox

class MemberCheckBox : AppCompatCheckBox {
    private var listener: OnCheckChangeListener? = null
    val attrs: AttributeSet?
    val defStyleSet: Int

    interface OnCheckChangeListener {
        fun onCheckChanged(v: View)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defaultInt: Int) : super(context, attributeSet, defaultInt) {
        attrs = attributeSet
        defStyleSet = defaultInt
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)

        // The tag is set before the listener is notified, so the listener reads the new id.
        tag = resid

        listener?.onCheckChanged(this)
    }

    fun setCheckChangeListener(l: OnCheckChangeListener) {
        listener = l
    }

    var mListener: OnCheckChangeListener?
        get() = listener
        set(value) {
            listener = value
        }
}
